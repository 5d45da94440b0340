/*
 * Shared pool of Swing Segments used through the static acquire and release methods. takeSegment
 * pops the most recently returned segment under the instance lock, or makes a new PooledSegment
 * when the pool is empty. recycleSegment accepts only PooledSegment instances and ignores any
 * other. The pool has no size limit.
 */
package obnotia.administration.renderers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Segment;

class SegmentPool {

	private static SegmentPool instance = new SegmentPool ();
	
	private List pool = new ArrayList (11);
	
	public static SegmentPool getInstance () {
		return instance;
	}
	
	public static Segment acquire () {
		return getInstance ().takeSegment ();
	}
	
	public static void release (Segment segment) {
		getInstance ().recycleSegment (segment);
	}

	public SegmentPool () {}
	
	public Segment takeSegment () {

		synchronized (this) {
			final int SIZE = pool.size ();
			if  (SIZE > 0) {
				return (Segment) pool.remove (SIZE - 1);
			}
		}
		return new PooledSegment (null);
	}
	
	public void recycleSegment (Segment segment) {
		if (segment instanceof PooledSegment) {
			synchronized (this) {
				// Clearing array and count keeps a pooled segment from holding on to text it last
				// pointed at.
				segment.array = null;
				segment.count = 0;
				pool.add (segment);
			}
		}
	}
}

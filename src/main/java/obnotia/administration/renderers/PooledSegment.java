package obnotia.administration.renderers;

import javax.swing.text.Segment;

/**
 * A segment handed out by a SegmentPool, which takes back only its own.
 */
class PooledSegment extends Segment {

   PooledSegment(char[] array) {
      // Starts empty over the given array: offset and count are zero.
      super(array, 0, 0);
   }
}

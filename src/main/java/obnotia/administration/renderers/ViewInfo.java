/*
 * Holder pairing a text View with its start and end offsets and its parent view, all set by the
 * constructor.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class ViewInfo{

  ViewInfo(View view, int startOffset, int endOffset, View parentView){
    this.view=view;
    this.startOffset=startOffset;
    this.endOffset=endOffset;
    this.parentView=parentView;
  }

  View view;
  int startOffset;
  int endOffset;
  View parentView;
}

// Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), which no registry serves.
// The encoder parameters: the quality the encoder writes at.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
   float quality = 0.75f;

   /**
    * forceBaseline is ignored here; the Sun codec used it to keep the quantization tables
    * baseline.
    */
   public void setQuality(float quality, boolean forceBaseline) {
      this.quality = quality;
   }
}

/*
 * Builds a smaller TrueType-style font in memory that keeps only the glyphs whose ids are keys of
 * glyphIndexMap, plus glyph 0 and every glyph those reference as components. subset runs a fixed
 * chain of steps: read the table directory, load the glyph location offsets, widen the glyph set
 * over composite components, copy the chosen glyph bytes into a new glyph table, rebuild the
 * location table, then write a fresh header and directory followed by the table bodies. The steps
 * hand results to each other only through fields, so they work only in that order. The file is
 * closed at the end, so an instance serves a single call.
 */
package obnotia.administration.renderers.pdfexport;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class FontSubsetter {
   /**
    * Three candidate tag lists; assembleFont picks cffTags if useCffNames is set, else compactTags
    * if useCompactNames is set, else defaultTags, and writes tables in list order, skipping tags
    * the source directory lacks.
    */
   static final String[] defaultTags = new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
   static final String[] compactTags = new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
   static final String[] cffTags = new String[]{decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
   /**
    * Floor of log2 for counts 0 through 20, used for the header's binary-search fields, so at most
    * 20 tables can be described.
    */
   static final int[] log2SearchTable = new int[]{0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4};
   static final int FORMAT_ZERO = 0;
   static final int FORMAT_ONE = 1;
   static final int FORMAT_TWO = 2;
   static final int INDEX_TO_LOC_OFFSET = 51;
   /**
    * Component flag bits, tested as literals in addComponentGlyphs: word-sized arguments, one
    * scale, separate x/y scales, a 2x2 matrix, and whether another component follows.
    */
   static final int FLAG_WORDS = 1;
   static final int FLAG_HAVE_SCALE = 8;
   static final int FLAG_MORE_COMPONENTS = 32;
   static final int FLAG_XY_SCALE = 64;
   static final int FLAG_TWO_BY_TWO = 128;
   /**
    * Tag to {checksum, offset, length} as read from the source directory; offsets are absolute
    * file positions.
    */
   protected HashMap tableDirectory;
   protected RandomAccessFile fontFile;
   protected String filePath;
   protected boolean useCompactNames;
   protected boolean useCffNames;
   protected boolean shortLocaFormat;
   /**
    * Byte start of each source glyph; glyph g spans locaOffsets[g] up to locaOffsets[g + 1], so an
    * id must be below length - 1.
    */
   protected int[] locaOffsets;
   protected HashMap glyphIndexMap;
   /**
    * Starts as the map's keys and grows as components are found; the map serves as the seen-set,
    * so no id is listed twice.
    */
   protected ArrayList glyphIds;
   protected int glyfOffset;
   /**
    * For each source glyph id, the byte offset where it starts in the rebuilt glyph table;
    * buildLocaTable serializes this array.
    */
   protected int[] newGlyphIndex;
   protected byte[] locaTable;
   protected byte[] glyfTable;
   /**
    * locaLength holds the unpadded byte count of copied glyph data and glyfLength the byte count
    * of the rebuilt location table; assembleFont pairs each with the matching array.
    */
   protected int locaLength;
   protected int glyfLength;
   /**
    * Target buffer for writeShort and writeInt at outPos; buildLocaTable points it at locaTable
    * before assembleFont replaces it with the final buffer.
    */
   protected byte[] output;
   protected int outPos;
   protected int tableDirOffset;

   /**
    * A failed open is only printed, leaving fontFile null. The caller's map is later extended,
    * with null values, for glyphs added during collection.
    */
   public FontSubsetter(File fileFrom, HashMap glyphIndexMap, int tableDirOffset) {
      this.filePath = fileFrom.toString();

      try {
         this.fontFile = new RandomAccessFile(fileFrom, "r");
      } catch (Throwable e) {
         e.printStackTrace();
      }

      this.glyphIndexMap = glyphIndexMap;
      this.useCompactNames = false;
      this.useCffNames = false;
      this.tableDirOffset = tableDirOffset;
      this.glyphIds = new ArrayList(glyphIndexMap.keySet());
   }

   /**
    * The finally block closes the file whether or not a step throws.
    */
   public byte[] subset() throws IOException, Exception {
      byte[] result;
      try {
         this.readTableDirectory();
         this.readLocaOffsets();
         this.collectGlyphs();
         this.copyGlyphs();
         this.buildLocaTable();
         this.assembleFont();
         result = this.output;
      } finally {
         try {
            this.fontFile.close();
         } catch (Exception ignored) {
         }

      }

      return result;
   }

   /**
    * Works in three passes over the chosen tag list: sum the padded table sizes, write the 12-byte
    * offset table and one 16-byte record per present tag, then copy the bodies in the same order,
    * so each recorded offset matches where its body lands.
    */
   protected void assembleFont() throws IOException {
      int tagsLength = 0;
      String[] tags;
      if (this.useCffNames) {
         tags = cffTags;
      } else if (this.useCompactNames) {
         tags = compactTags;
      } else {
         tags = defaultTags;
      }

      // the two rebuilt tables are counted up front and sized separately
      int tableCount = 2;

      String tag;
      for(int fontSize = 0; fontSize < tags.length; ++fontSize) {
         tag = tags[fontSize];
         if (!tag.equals(decodeString("")) && !tag.equals(decodeString(""))) {
            int[] entry = (int[])this.tableDirectory.get(tag);
            if (entry != null) {
               ++tableCount;
               // Rounds up to a multiple of 4: 13 + 3 = 16, and & -4 keeps 16; 12 + 3 = 15 masks
               // back to 12.
               tagsLength += entry[2] + 3 & -4;
            }
         }
      }

      tagsLength += this.locaTable.length;
      tagsLength += this.glyfTable.length;
      // 12 bytes of offset table plus 16 per record; the first table body starts right after.
      int headerLength = 16 * tableCount + 12;
      int tableOffset = headerLength;
      this.output = new byte[tagsLength + headerLength];
      this.outPos = 0;
      // Version 0x00010000, the same value readTableDirectory requires on input.
      this.writeInt(65536);
      this.writeShort(tableCount);
      // For 10 tables, maxPower is 3, searchRange is 16*8 = 128, entrySelector is 3 and rangeShift
      // is 16*(10-8) = 32.
      int maxPower = log2SearchTable[tableCount];
      this.writeShort(16 * (1 << maxPower));
      this.writeShort(maxPower);
      this.writeShort(16 * (tableCount - (1 << maxPower)));

      int tagIndex;
      for(tagIndex = 0; tagIndex < tags.length; ++tagIndex) {
         tag = tags[tagIndex];
         int[] fontSize1 = (int[])this.tableDirectory.get(tag);
         if (fontSize1 != null) {
            this.writeTag(tag);
            int tableLength;
            // The two rebuilt tables get checksums over their padded arrays and their new lengths;
            // every other table keeps its source checksum and length.
            if (tag.equals(decodeString(""))) {
               this.writeInt(this.checksum(this.glyfTable));
               tableLength = this.locaLength;
            } else if (tag.equals(decodeString(""))) {
               this.writeInt(this.checksum(this.locaTable));
               tableLength = this.glyfLength;
            } else {
               this.writeInt(fontSize1[0]);
               tableLength = fontSize1[2];
            }

            this.writeInt(tableOffset);
            this.writeInt(tableLength);
            tableOffset += tableLength + 3 & -4;
         }
      }

      for(tagIndex = 0; tagIndex < tags.length; ++tagIndex) {
         tag = tags[tagIndex];
         int[] entry = (int[])this.tableDirectory.get(tag);
         if (entry != null) {
            if (tag.equals(decodeString(""))) {
               System.arraycopy(this.glyfTable, 0, this.output, this.outPos, this.glyfTable.length);
               this.outPos += this.glyfTable.length;
               // The rebuilt arrays are dropped after copying, which is why the directory pass
               // that checksums them must run first.
               this.glyfTable = null;
            } else if (tag.equals(decodeString(""))) {
               System.arraycopy(this.locaTable, 0, this.output, this.outPos, this.locaTable.length);
               this.outPos += this.locaTable.length;
               this.locaTable = null;
            } else {
               // Other bodies are read straight from the source; the padding after them stays zero
               // because a new Java array is zero-filled.
               this.fontFile.seek((long)entry[1]);
               this.fontFile.readFully(this.output, this.outPos, entry[2]);
               this.outPos += entry[2] + 3 & -4;
            }
         }
      }

   }

   /**
    * Requires version 0x00010000 at tableDirOffset, skips the 6 bytes of search hints (they are
    * recomputed on output), then stores one record per table. A repeated tag keeps the later
    * record.
    */
   protected void readTableDirectory() throws IOException, Exception {
      this.tableDirectory = new HashMap();
      this.fontFile.seek((long)this.tableDirOffset);
      int ver = this.fontFile.readInt();
      if (ver != 65536) {
         throw new Exception(decodeString("") + this.filePath);
      } else {
         int numTables = this.fontFile.readUnsignedShort();
         this.fontFile.skipBytes(6);

         // each entry: checksum, offset, length
         for(int k = 0; k < numTables; ++k) {
            String tag = this.readTag(4);
            int[] table = new int[3];
            table[0] = this.fontFile.readInt();
            table[1] = this.fontFile.readInt();
            table[2] = this.fontFile.readInt();
            this.tableDirectory.put(tag, table);
         }

      }
   }

   protected void readLocaOffsets() throws IOException, Exception {
      int[] entry = (int[])this.tableDirectory.get(decodeString(""));
      if (entry == null) {
         throw new Exception(decodeString("") + this.filePath);
      } else {
         // A 16-bit value 51 bytes into the first table looked up selects the location format, and
         // zero means short.
         this.fontFile.seek((long)(entry[1] + 51));
         this.shortLocaFormat = this.fontFile.readUnsignedShort() == 0;
         entry = (int[])this.tableDirectory.get(decodeString(""));
         if (entry == null) {
            throw new Exception(decodeString("") + this.filePath);
         } else {
            this.fontFile.seek((long)entry[1]);
            int count;
            if (this.shortLocaFormat) {
               // Short entries hold half the byte offset, so a stored 150 becomes byte 300.
               count = entry[2] / 2;
               this.locaOffsets = new int[count];

               for(int i = 0; i < count; ++i) {
                  this.locaOffsets[i] = this.fontFile.readUnsignedShort() * 2;
               }
            } else {
               count = entry[2] / 4;
               this.locaOffsets = new int[count];

               for(int i = 0; i < count; ++i) {
                  this.locaOffsets[i] = this.fontFile.readInt();
               }
            }

         }
      }
   }

   /**
    * Sorts the wanted ids, sums their lengths to size the new glyph table (padded to 4), then
    * walks every source id in order, copying bytes only for wanted ones. Wanted {0, 3} with
    * lengths 10 and 20 gives newGlyphIndex 0, 10, 10, 10, 30, 30 and so on, with 30 bytes copied.
    */
   protected void copyGlyphs() throws IOException {
      this.newGlyphIndex = new int[this.locaOffsets.length];
      int[] sortedIds = new int[this.glyphIds.size()];

      for(int glyphLen = 0; glyphLen < sortedIds.length; ++glyphLen) {
         sortedIds[glyphLen] = (Integer)this.glyphIds.get(glyphLen);
      }

      Arrays.sort(sortedIds);
      int totalLength = 0;

      int idIndex;
      for(idIndex = 0; idIndex < sortedIds.length; ++idIndex) {
         int pos = sortedIds[idIndex];
         totalLength += this.locaOffsets[pos + 1] - this.locaOffsets[pos];
      }

      this.locaLength = totalLength;
      this.glyfTable = new byte[totalLength + 3 & -4];
      int writePos = 0;
      idIndex = 0;

      // unused glyphs keep an empty slot at the current position
      for(int len = 0; len < this.newGlyphIndex.length; ++len) {
         this.newGlyphIndex[len] = writePos;
         // sortedIds is ascending and free of duplicates, so one forward cursor meets each wanted
         // id exactly once.
         if (idIndex < sortedIds.length && sortedIds[idIndex] == len) {
            ++idIndex;
            this.newGlyphIndex[len] = writePos;
            int glyphPos = this.locaOffsets[len];
            int glyphLen = this.locaOffsets[len + 1] - glyphPos;
            if (glyphLen > 0) {
               // Glyph offsets are relative to the glyph table start that collectGlyphs records.
               this.fontFile.seek((long)(this.glyfOffset + glyphPos));
               this.fontFile.readFully(this.glyfTable, writePos, glyphLen);
               writePos += glyphLen;
            }
         }
      }

   }

   /**
    * Writes in the source's location format by pointing output at locaTable. Short entries store
    * offset/2 truncated to 16 bits, so that format holds offsets only up to 131070.
    */
   protected void buildLocaTable() {
      if (this.shortLocaFormat) {
         this.glyfLength = this.newGlyphIndex.length * 2;
      } else {
         this.glyfLength = this.newGlyphIndex.length * 4;
      }

      this.locaTable = new byte[this.glyfLength + 3 & -4];
      this.output = this.locaTable;
      this.outPos = 0;

      for(int i = 0; i < this.newGlyphIndex.length; ++i) {
         if (this.shortLocaFormat) {
            this.writeShort(this.newGlyphIndex[i] / 2);
         } else {
            this.writeInt(this.newGlyphIndex[i]);
         }
      }

   }

   /**
    * Keeps glyph 0 in every subset, records the glyph table's file offset, then expands glyphIds;
    * it needs locaOffsets, so readLocaOffsets must run first.
    */
   protected void collectGlyphs() throws IOException, Exception {
      int[] entry = (int[])this.tableDirectory.get(decodeString(""));
      if (entry == null) {
         throw new Exception(decodeString("") + this.filePath);
      } else {
         Integer gi0 = new Integer(0);
         if (!this.glyphIndexMap.containsKey(gi0)) {
            this.glyphIndexMap.put(gi0, null);
            this.glyphIds.add(gi0);
         }

         this.glyfOffset = entry[1];

         // the list grows while component glyphs are added
         for(int i = 0; i < this.glyphIds.size(); ++i) {
            // Components queued here are visited later in the same loop, so nested composites are
            // followed to any depth.
            this.addComponentGlyphs((Integer)this.glyphIds.get(i));
         }

      }
   }

   /**
    * Empty glyphs (equal consecutive offsets) and simple glyphs add nothing; for composites, the 8
    * bounding-box bytes after the contour count are skipped to reach the first component record.
    */
   protected void addComponentGlyphs(int glyph) throws IOException {
      int pos = this.locaOffsets[glyph];
      if (pos == this.locaOffsets[glyph + 1]) {
         return;
      }

      this.fontFile.seek((long)(this.glyfOffset + pos));
      // a negative contour count marks a composite glyph
      if (this.fontFile.readShort() >= 0) {
         return;
      }

      this.fontFile.skipBytes(8);

      while(true) {
         int flags = this.fontFile.readUnsignedShort();
         Integer cGlyph = new Integer(this.fontFile.readUnsignedShort());
         if (!this.glyphIndexMap.containsKey(cGlyph)) {
            this.glyphIndexMap.put(cGlyph, null);
            this.glyphIds.add(cGlyph);
         }

         if ((flags & 32) == 0) {
            return;
         }

         // Skips this component's arguments and transform: flags 0x0021 skip 4 bytes, and 0x00A0
         // skips 2 + 8 = 10.
         int skip;
         if ((flags & 1) != 0) {
            skip = 4;
         } else {
            skip = 2;
         }

         if ((flags & 8) != 0) {
            skip += 2;
         } else if ((flags & 64) != 0) {
            skip += 4;
         }

         if ((flags & 128) != 0) {
            skip += 8;
         }

         this.fontFile.skipBytes(skip);
      }
   }

   /**
    * Reads bytes at the current file position and converts them with a named charset, falling back
    * to the platform default if that throws.
    */
   protected String readTag(int length) throws IOException {
      byte[] tag = new byte[length];
      this.fontFile.readFully(tag);

      try {
         return new String(tag, decodeString(""));
      } catch (Exception e) {
         return new String(tag);
      }
   }

   /**
    * Big-endian; only the low 16 bits of value are kept, and output never grows.
    */
   protected void writeShort(int value) {
      this.output[this.outPos++] = (byte)(value >> 8);
      this.output[this.outPos++] = (byte)value;
   }

   protected void writeInt(int value) {
      this.output[this.outPos++] = (byte)(value >> 24);
      this.output[this.outPos++] = (byte)(value >> 16);
      this.output[this.outPos++] = (byte)(value >> 8);
      this.output[this.outPos++] = (byte)value;
   }

   /**
    * Writes one Latin-1 byte per char; a failure is only printed.
    */
   protected void writeTag(String tag) {
      try {
         byte[] b = tag.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
         System.arraycopy(b, 0, this.output, this.outPos, b.length);
         this.outPos += b.length;
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * Sums the array as big-endian 32-bit words by adding each byte lane separately and shifting it
    * into place, which matches word addition modulo 2^32. Bytes past the last multiple of 4 are
    * ignored. Bytes 00 00 01 00 00 00 00 02 give 0x102.
    */
   protected int checksum(byte[] table) {
      int s3 = 0;
      int s2 = 0;
      int s1 = 0;
      int s0 = 0;
      int len = table.length / 4;
      int pos = 0;

      for(int j = 0; j < len; ++j) {
         s0 += table[pos++] & 255;
         s1 += table[pos++] & 255;
         s2 += table[pos++] & 255;
         s3 += table[pos++] & 255;
      }

      return s3 + (s2 << 8) + (s1 << 16) + (s0 << 24);
   }

   /**
    * XORs each char with one of five keys chosen by its position modulo 5, so applying it twice
    * restores the input; an empty argument comes back unchanged.
    */
   private static String decodeString(String encoded) {
      if (encoded.length() == 0) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = 0;

      // each character is decoded in turn
      do {
         int key;
         switch(index % 5) {
         case 0:
            key = 90;
            break;
         case 1:
            key = 68;
            break;
         case 2:
            key = 83;
            break;
         case 3:
            key = 35;
            break;
         default:
            key = 112;
         }

         chars[index] = (char)(chars[index] ^ key);
         ++index;
      } while(index < length);

      return new String(chars);
   }
}

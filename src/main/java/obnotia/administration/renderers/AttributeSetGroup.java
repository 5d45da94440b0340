/*
 * Combines several Swing attribute sets into one read-only set in which earlier sets win. Lookups
 * walk the array from front to back and return the first non-null value, while counts add up over
 * all sets. The member array can be replaced, grown or shrunk. CompositeAttributeNames reads the
 * same array to list names across the sets. The resolve parent is null, so lookups never look past
 * the held sets.
 */
package obnotia.administration.renderers;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

class AttributeSetGroup implements AttributeSet, Serializable {
   /**
    * Ordered member sets; index 0 has the highest priority in getAttribute and isDefined. Every
    * method reads this array directly, so after the no-argument constructor, setAttributeSets must
    * run before any other call.
    */
   private AttributeSet[] attributeSets;

   public AttributeSetGroup(AttributeSet[] attribs) {
      this.attributeSets = attribs;
   }

   protected AttributeSetGroup() {
   }

   protected void setAttributeSets(AttributeSet[] newAS) {
      this.attributeSets = newAS;
   }

   public AttributeSet[] getAttributeSets() {
      return this.attributeSets;
   }

   /**
    * Builds an array one longer and shifts the entries at and after index one place to the right,
    * so index must lie in 0..length. For example, inserting at 1 into [A,B] gives [A,set,B], and
    * inserting at 2 appends.
    */
   public void insertAttributeSet(AttributeSet set, int index) {
      AttributeSet[] oldSets = this.attributeSets;
      int length = oldSets.length;
      AttributeSet[] newSets = new AttributeSet[length + 1];
      if (index < length) {
         if (index > 0) {
            System.arraycopy(oldSets, 0, newSets, 0, index);
            System.arraycopy(oldSets, index, newSets, index + 1, length - index);
         } else {
            System.arraycopy(oldSets, 0, newSets, 1, length);
         }
      } else {
         System.arraycopy(oldSets, 0, newSets, 0, length);
      }

      newSets[index] = set;
      this.attributeSets = newSets;
   }

   /**
    * Copies every entry except the one at index into an array one shorter, so index must lie in
    * 0..length-1. For example, removing index 1 from [A,B,C] gives [A,C].
    */
   protected void removeAttributeSet(int index) {
      AttributeSet[] oldSets = this.attributeSets;
      int length = oldSets.length;
      AttributeSet[] newSets = new AttributeSet[length - 1];
      if (length > 0) {
         if (index == 0) {
            System.arraycopy(oldSets, 1, newSets, 0, length - 1);
         } else if (index < length - 1) {
            System.arraycopy(oldSets, 0, newSets, 0, index);
            System.arraycopy(oldSets, index + 1, newSets, index, length - index - 1);
         } else {
            System.arraycopy(oldSets, 0, newSets, 0, length - 1);
         }
      }

      this.attributeSets = newSets;
   }

   /**
    * Adds up the counts of the member sets, so a name defined in two sets is counted twice.
    */
   public int getAttributeCount() {
      AttributeSet[] sets = this.getAttributeSets();
      int count = 0;

      for(int i = 0; i < sets.length; ++i) {
         count += sets[i].getAttributeCount();
      }

      return count;
   }

   public boolean isDefined(Object name) {
      AttributeSet[] sets = this.getAttributeSets();

      for(int i = 0; i < sets.length; ++i) {
         if (sets[i].isDefined(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Two sets are equal when the counts match and every attribute of attr has an equal value here,
    * with the count taken from the summed getAttributeCount.
    */
   public boolean isEqual(AttributeSet attr) {
      return this.getAttributeCount() == attr.getAttributeCount() && this.containsAttributes(attr);
   }

   public AttributeSet copyAttributes() {
      AttributeSet[] sets = this.getAttributeSets();
      MutableAttributeSet copy = new SimpleAttributeSet();
      int copied = 0;

      // Adds the sets from last to first so that earlier sets overwrite later ones, which keeps
      // the same precedence as getAttribute.
      for(int i = sets.length - 1; i >= 0; --i) {
         copy.addAttributes(sets[i]);
      }

      return copy;
   }

   public Object getAttribute(Object key) {
      AttributeSet[] sets = this.getAttributeSets();
      AttributeSet[] setsCopy = sets;
      int length = sets.length;

      for(int i = 0; i < length; ++i) {
         AttributeSet set = setsCopy[i];
         Object value = set.getAttribute(key);
         if (value != null) {
            return value;
         }
      }

      return null;
   }

   public Enumeration getAttributeNames() {
      return new CompositeAttributeNames(this);
   }

   /**
    * Compares with value.equals, so value must be non-null; a name not found here gives false.
    */
   public boolean containsAttribute(Object name, Object value) {
      return value.equals(this.getAttribute(name));
   }

   public boolean containsAttributes(AttributeSet attrs) {
      boolean result = true;
      Enumeration names = attrs.getAttributeNames();

      Object name;
      // The loop test checks the result of the previous comparison, so it stops at the first
      // mismatch. The update step compares attrs' value with this group's value for the name just
      // read.
      for(result = true; result && names.hasMoreElements(); result = attrs.getAttribute(name).equals(this.getAttribute(name))) {
         name = names.nextElement();
      }

      return result;
   }

   public AttributeSet getResolveParent() {
      return null;
   }
}

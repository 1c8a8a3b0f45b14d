package app.twitter;

import java.util.Comparator;

/**
* Used to compare items in descending order of their sortKey.
*/
class DescendingComparator implements Comparator {
   @Override
   public int compare( Object o1, Object o2 )  {
      return compareDescending( ( SortableItem ) o1, ( SortableItem ) o2 );
   }

   public int compareDescending(SortableItem o1, SortableItem o2) {
       // Negating compareTo reverses the natural order of sortKey, so larger keys sort first; both
       // keys must be non-null.
       return -o1.sortKey.compareTo( o2.sortKey );
   }
}

package app.twitter;

/**
* An item ordered by its sortKey (see DescendingComparator).
*/
class SortableItem {
   /**
    * This is a raw type, so mixing key types compiles but fails when two such keys are compared.
    */
   @SuppressWarnings("rawtypes")
   Comparable sortKey;
}

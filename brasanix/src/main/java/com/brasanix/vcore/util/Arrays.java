package com.brasanix.vcore.util;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for sorting double data by a key field and for int-array set operations. The
 * private constructor prevents instances.
 */
public final class Arrays
{

    private Arrays()
    {
    }

    /**
     * Fast sort for a NIO byte buffer the contents of which can be viewed as doubles.<br>
     * The byte buffer does not need to be allocated in direct mode.<br>
     * A few corner cases to take into account while using this method :
     * <ul>
     * <li>The result may differ from <code>java.util.Arrays.sort</code> because this algorithm does
     * not provide a specific treatement for positive and negative zeros
     * <li>Fields whose sort key is NaN are moved to the end of the range and are not sorted.
     * <li>The NIO buffers position and limit are considered to set sorting boundaries.
     * </ul>
     *
     * @param poDoubleBuffer to sort
     * @param piFieldSize to specify the size of a field (in case of a mixed multidimensional table)
     * @param piSortKeyOffset the offset of the sort key
     */
    public static void sortAsDoubleBuffer(ByteBuffer poDoubleBuffer, int piFieldSize, int piSortKeyOffset)
    {
        // Bytes per field. Position and limit become field indices by truncating division, and
        // reads use absolute offsets from the buffer start. For example, field size 3 gives 24
        // bytes, and position 50 with limit 120 covers fields 2 to 4.
        int liStep = 8 * piFieldSize;
        int liStart = poDoubleBuffer.position() / liStep;
        int liEnd = poDoubleBuffer.limit() / liStep;
        for (int i = liStart; i < liEnd; i++)
        {
            double ldValue = poDoubleBuffer.getDouble((i * piFieldSize + piSortKeyOffset) * 8);
            // Only NaN is unequal to itself.
            if (ldValue != ldValue)
            {
                // The NaN field is swapped with the last field of the range and the range shrinks,
                // so that field is left out of the sort.
                liEnd--;
                double ldTemp;
                for (int j = 0; j < piFieldSize; j++)
                {
                    ldTemp = poDoubleBuffer.getDouble((i * piFieldSize + j) * 8);
                    poDoubleBuffer.putDouble((i * piFieldSize + j) * 8, poDoubleBuffer.getDouble((liEnd * piFieldSize + j) * 8));
                    poDoubleBuffer.putDouble((liEnd * piFieldSize + j) * 8, ldTemp);
                }
                i--;
            }
        }
        // Sorts fields [liStart, liEnd) ascending by key.
        quicksortAsDoubleBuffer(poDoubleBuffer, piFieldSize, piSortKeyOffset, liStart, liEnd);
    }

    /**
     * Fast sort method for an single-dimensional array of numeric primitives
     * @param padItems
     */
    public static void sort(double[] padItems)
    {
        // Delegates to the library sort, which orders -0.0 before 0.0 and puts NaN last, unlike
        // the field-based variants.
        java.util.Arrays.sort(padItems);
    }

    /**
     * Fast reverse sort method for an single-dimensional array of numeric primitives
     * @param padItems
     */
    public static void reverseSort(double[] padItems)
    {
        // Field size 1 with key offset 0 makes each element its own field. This path still goes
        // through quicksort, so NaN values are moved to the end rather than sorted.
        reverseSort(padItems, 1, 0);
    }

    /**
     * Fast sort method for a single dimension table interpretable as multidimensional<br>
     * This method can be used to sort a multi dimensional table of which contents have been flatten to a single dimension, specify the sort key within the number
     * of fields and the size of the fields.
     *
     * @param padItems the single dimension double table to be sorted
     * @param piFieldSize the size of a field
     * @param piSortKeyOffset the offset to the item to be used as sortkey (>=0 and <piFieldSize)
     */
    public static void sort(double[] padItems, int piFieldSize, int piSortKeyOffset)
    {
        // control whether field size is 1
        if (piFieldSize != 1)
        {
            // Trailing elements that do not fill a whole field are ignored. For example, length 10
            // with field size 3 sorts 3 fields and leaves the last element in place.
            int liToField = padItems.length / piFieldSize;
            double ldValue;
            double ldTemp;
            for (int i = 0; i < liToField; i++)
            {
                ldValue = padItems[i * piFieldSize + piSortKeyOffset];
                if (ldValue != ldValue)
                {
                    liToField--;
                    for (int j = piFieldSize; j-- > 0;)
                    {
                        ldTemp = padItems[i * piFieldSize + j];
                        padItems[i * piFieldSize + j] = padItems[liToField * piFieldSize + j];
                        padItems[liToField * piFieldSize + j] = ldTemp;
                    }
                    i--;
                }
            }
            // Only fields [0, liToField) are sorted. NaN-keyed fields swapped to the tail stay
            // unsorted.
            quicksort(padItems, piFieldSize, piSortKeyOffset, 0, liToField, true);
        }
        else
            java.util.Arrays.sort(padItems);
    }

    /**
     * Fast reverse sort method for a single dimension table interpretable as multidimensional<br>
     * This method can be used to sort a multi dimensional table of which contents have been flatten to a single dimension, specify the sort key within the number of
     * fields and the size of the fields.
     *
     * @param padItems the single dimension double table to be sorted
     * @param piFieldSize the size of a field
     * @param piSortKeyOffset the offset to the item to be used as sortkey (>=0 and <piFieldSize)
     */
    public static void reverseSort(double[] padItems, int piFieldSize, int piSortKeyOffset)
    {
        // A field size of 0 makes this division throw ArithmeticException.
        int liToField = padItems.length / piFieldSize;
        double ldValue;
        double ldTemp;
        for (int i = 0; i < liToField; i++)
        {
            ldValue = padItems[i * piFieldSize + piSortKeyOffset];
            if (ldValue != ldValue)
            {
                liToField--;
                for (int j = piFieldSize; j-- > 0;)
                {
                    ldTemp = padItems[i * piFieldSize + j];
                    padItems[i * piFieldSize + j] = padItems[liToField * piFieldSize + j];
                    padItems[liToField * piFieldSize + j] = ldTemp;
                }
                i--;
            }
        }
        quicksort(padItems, piFieldSize, piSortKeyOffset, 0, liToField, false);
    }

    /**
     * Fast sort method for a single dimension table interpretable as multidimensional<br>
     * This method can be used to sort a multi dimensional table of which contents have been flatten to a single dimension,
     * specify the sort key withn the number of fields, the size of the fields and the range to sort
     *
     * @param padItems the single dimension double table to be sorted
     * @param piFieldSize the size of a field
     * @param piSortKeyOffset the offset to the item to be used as sortkey (>=0 and <piFieldSize)
     * @param piFromField field to start from
     * @param piToField field to work up to
     */
    public static void sort(double[] padItems, int piFieldSize, int piSortKeyOffset, int piFromField, int piToField)
    {
        // control whether field size is 1
        if (piFieldSize == 1)
        {
            // With a field size of 1 the field indices are element indices, so the library range
            // sort applies directly.
            java.util.Arrays.sort(padItems, piFromField, piToField);
            return;
        }
        // check bounded index choice validity
        if (piFromField < piToField)
        {
            double ldValue;
            double ldTemp;
            for (int i = piFromField; i < piToField; i++)
            {
                ldValue = padItems[i * piFieldSize + piSortKeyOffset];
                if (ldValue != ldValue)
                {
                    // Only the local bound shrinks. The caller's value is unaffected.
                    piToField--;
                    for (int j = piFieldSize; j-- > 0;)
                    {
                        ldTemp = padItems[i * piFieldSize + j];
                        padItems[i * piFieldSize + j] = padItems[piToField * piFieldSize + j];
                        padItems[piToField * piFieldSize + j] = ldTemp;
                    }
                    i--;
                }
            }
            quicksort(padItems, piFieldSize, piSortKeyOffset, piFromField, piToField, true);
        }
    }

    /**
     * Fast reverse sort method for a single dimension table interpretable as multidimensional<br>
     * This method can be used to sort a multi dimensional table of which contents have been flatten to a single dimension,
     * specify the sort key withn the number of fields, the size of the fields and the range to sort
     *
     * @param padItems the single dimension double table to be sorted
     * @param piFieldSize the size of a field
     * @param piSortKeyOffset the offset to the item to be used as sortkey (>=0 and <piFieldSize)
     * @param piFromField field to start from
     * @param piToField field to work up to
     */
    public static void reverseSort(double[] padItems, int piFieldSize, int piSortKeyOffset, int piFromField, int piToField)
    {
        // check bounded index choice validity
        if (piFromField < piToField)
        {
            double ldValue;
            double ldTemp;
            for (int i = piFromField; i < piToField; i++)
            {
                ldValue = padItems[i * piFieldSize + piSortKeyOffset];
                if (ldValue != ldValue)
                {
                    piToField--;
                    for (int j = piFieldSize; j-- > 0;)
                    {
                        ldTemp = padItems[i * piFieldSize + j];
                        padItems[i * piFieldSize + j] = padItems[piToField * piFieldSize + j];
                        padItems[piToField * piFieldSize + j] = ldTemp;
                    }
                    i--;
                }
            }
            quicksort(padItems, piFieldSize, piSortKeyOffset, piFromField, piToField, false);
        }
    }

    /**
     * Recursively sorts the fields in the range [piFromField, piToField) by their sort key.
     * @param padItems
     * @param piFieldSize
     * @param piSortKeyOffset
     * @param piFromField
     * @param piToField
     * @param pbAsc true if the quickSort is used in ascending order (from smallest to largest).
     */
    private static void quicksort(double[] padItems, int piFieldSize, int piSortKeyOffset, int piFromField, int piToField, boolean pbAsc)
    {
        // Ranges of zero or one field are already sorted. On input already in order, each pass
        // removes only the pivot, so the number of passes equals the field count.
        while (piToField - 1 > piFromField)
        {
            // The pivot is the first field's key. Since i always equals liLow + 1, the pivot field
            // stays at liLow. A smaller key swaps with it and both indices advance. Any other key
            // is swapped to liHigh and rechecked at i.
            double ldPivotValue = padItems[piFromField * piFieldSize + piSortKeyOffset];
            int liLow = piFromField;
            int liHigh = piToField - 1;
            if (pbAsc)
            {
                for (int i = piFromField + 1; i <= liHigh;)
                {
                    // A NaN key compares false here and falls to the upper side. This is why the
                    // public methods move NaN fields out of the range first.
                    if (padItems[i * piFieldSize + piSortKeyOffset] < ldPivotValue)
                    {
                        double ldTemp;
                        for (int j = piFieldSize; j-- > 0;)
                        {
                            ldTemp = padItems[i * piFieldSize + j];
                            padItems[i * piFieldSize + j] = padItems[liLow * piFieldSize + j];
                            padItems[liLow * piFieldSize + j] = ldTemp;
                        }
                        liLow++;
                        i++;
                    }
                    else
                    {
                        double ldTemp;
                        for (int j = piFieldSize; j-- > 0;)
                        {
                            ldTemp = padItems[i * piFieldSize + j];
                            padItems[i * piFieldSize + j] = padItems[liHigh * piFieldSize + j];
                            padItems[liHigh * piFieldSize + j] = ldTemp;
                        }
                        liHigh--;
                    }
                }
            }
            else
            {
                for (int i = piFromField + 1; i <= liHigh;)
                {
                    // Descending variant: keys greater than the pivot go below it.
                    if (padItems[i * piFieldSize + piSortKeyOffset] > ldPivotValue)
                    {
                        double ldTemp;
                        for (int j = piFieldSize; j-- > 0;)
                        {
                            ldTemp = padItems[i * piFieldSize + j];
                            padItems[i * piFieldSize + j] = padItems[liLow * piFieldSize + j];
                            padItems[liLow * piFieldSize + j] = ldTemp;
                        }
                        liLow++;
                        i++;
                    }
                    else
                    {
                        double ldTemp;
                        for (int j = piFieldSize; j-- > 0;)
                        {
                            ldTemp = padItems[i * piFieldSize + j];
                            padItems[i * piFieldSize + j] = padItems[liHigh * piFieldSize + j];
                            padItems[liHigh * piFieldSize + j] = ldTemp;
                        }
                        liHigh--;
                    }
                }
            }
            // When the scan ends, liLow equals liHigh and holds the pivot. Both recursive ranges
            // exclude it, so each call shrinks by at least one field. Keys equal to the pivot go
            // to the upper range, so the order among equal keys is not kept.
            if (liLow - piFromField < piToField - liHigh - 1)
            {
                quicksort(padItems, piFieldSize, piSortKeyOffset, piFromField, liLow, pbAsc);
                piFromField = liHigh + 1;
            }
            else
            {
                quicksort(padItems, piFieldSize, piSortKeyOffset, liHigh + 1, piToField, pbAsc);
                piToField = liLow;
            }
        }
    }

    /**
     * Implements quicksort algorithm to sort a portion of the byte buffer considered to be a vector of doubles.<br>
     * <b>NaN sort keys must be removed from the range prior to sorting.</b>
     *
     * @param poBuffer the byte buffer to sort as a double array
     * @param piFieldSize size of contiguous double elements to sort as a key in the array
     * @param piSortKeyOffset the offset of the sort key within a field
     * @param piFromField index of the first field of the range
     * @param piToField index of the field following the range
     */
    private static void quicksortAsDoubleBuffer(ByteBuffer poBuffer, int piFieldSize, int piSortKeyOffset, int piFromField, int piToField)
    {
        while (piToField - 1 > piFromField)
        {
            // Indices count doubles from the start of the buffer, so the byte offset is the double
            // index times 8. For example, field 2 with field size 3 and key offset 1 reads bytes
            // 56 to 63.
            double ldPivotValue = poBuffer.getDouble((piFromField * piFieldSize + piSortKeyOffset) * 8);
            int liLow = piFromField;
            int liHigh = piToField - 1;
            for (int i = piFromField + 1; i <= liHigh;)
            {
                if (poBuffer.getDouble((i * piFieldSize + piSortKeyOffset) * 8) < ldPivotValue)
                {
                    double ldTemp;
                    for (int j = piFieldSize; j-- > 0;)
                    {
                        ldTemp = poBuffer.getDouble((i * piFieldSize + j) * 8);
                        poBuffer.putDouble((i * piFieldSize + j) * 8, poBuffer.getDouble((liLow * piFieldSize + j) * 8));
                        poBuffer.putDouble((liLow * piFieldSize + j) * 8, ldTemp);
                    }
                    liLow++;
                    i++;
                }
                else
                {
                    double ldTemp;
                    for (int j = piFieldSize; j-- > 0;)
                    {
                        ldTemp = poBuffer.getDouble((i * piFieldSize + j) * 8);
                        poBuffer.putDouble((i * piFieldSize + j) * 8, poBuffer.getDouble((liHigh * piFieldSize + j) * 8));
                        poBuffer.putDouble((liHigh * piFieldSize + j) * 8, ldTemp);
                    }
                    liHigh--;
                }
            }
            if (liLow - piFromField < piToField - liHigh - 1)
            {
                quicksortAsDoubleBuffer(poBuffer, piFieldSize, piSortKeyOffset, piFromField, liLow);
                piFromField = liHigh + 1;
            }
            else
            {
                quicksortAsDoubleBuffer(poBuffer, piFieldSize, piSortKeyOffset, liHigh + 1, piToField);
                piToField = liLow;
            }
        }
    }

    public static int getMin(int[] paiArray)
    {
        // Starts from the last element and walks down, so an empty array throws
        // ArrayIndexOutOfBoundsException.
        int liMin = paiArray[paiArray.length - 1];
        for (int i = paiArray.length - 1; i-- > 0;)
        {
            if (paiArray[i] < liMin)
                liMin = paiArray[i];
        }
        return liMin;
    }

    public static double getMin(double[] padArray)
    {
        // NaN never wins a comparison, so NaN is returned only when it is the last element.
        double ldMin = padArray[padArray.length - 1];
        for (int i = padArray.length - 1; i-- > 0;)
        {
            if (padArray[i] < ldMin)
                ldMin = padArray[i];
        }
        return ldMin;
    }

    public static float getMin(float[] pafArray)
    {
        float lfMin = pafArray[pafArray.length - 1];
        for (int i = pafArray.length - 1; i-- > 0;)
        {
            if (pafArray[i] < lfMin)
                lfMin = pafArray[i];
        }
        return lfMin;
    }

    public static float getMax(float[] pafArray)
    {
        float lfMax = pafArray[pafArray.length - 1];
        for (int i = pafArray.length - 1; i-- > 0;)
        {
            if (pafArray[i] > lfMax)
                lfMax = pafArray[i];
        }
        return lfMax;
    }

    public static double getMax(double[] padArray)
    {
        double ldMax = padArray[padArray.length - 1];
        for (int i = padArray.length - 1; i-- > 0;)
        {
            if (padArray[i] > ldMax)
                ldMax = padArray[i];
        }
        return ldMax;
    }

    /**
     * The int maximum is widened to double on return.
     */
    public static double getMax(int[] paiArray)
    {
        int liMax = paiArray[paiArray.length - 1];
        for (int i = paiArray.length - 1; i-- > 0;)
        {
            if (paiArray[i] > liMax)
                liMax = paiArray[i];
        }
        return liMax;
    }

    public static List<Object> asList(Object poArray)
    {
        // Only one-dimensional primitive arrays are accepted. Object and nested arrays are
        // rejected, and a null argument throws NullPointerException from getClass.
        Class<?> loClass = poArray.getClass();
        if (!loClass.isArray())
        {
            throw new IllegalArgumentException("Must be an array of primitives.");
        }
        Class<?> loType = loClass.getComponentType();
        if (loType.isArray() || !loType.isPrimitive())
        {
            throw new IllegalArgumentException("Must be an array of primitives.");
        }
        // Dispatches by primitive type name. An array component can never be void, so these eight
        // branches cover every accepted type.
        String lSName = loType.getName();
        int liSize = Array.getLength(poArray);
        // The result is a new list of boxed copies, not a view, so later changes to the array do
        // not show in it.
        List<Object> loList = new ArrayList<>(liSize);
        if ("boolean".equals(lSName))
        {
            boolean[] labArray = (boolean[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Boolean.valueOf(labArray[i]));
            }
        }
        else if ("byte".equals(lSName))
        {
            byte[] layArray = (byte[]) poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Byte.valueOf(layArray[i]));
            }
        }
        else if ("short".equals(lSName))
        {
            short[] lasArray = (short[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Short.valueOf(lasArray[i]));
            }
        }
        else if ("int".equals(lSName))
        {
            int[] laiArray = (int[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Integer.valueOf(laiArray[i]));
            }
        }
        else if ("long".equals(lSName))
        {
            long[] lalArray = (long[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Long.valueOf(lalArray[i]));
            }
        }
        else if ("float".equals(lSName))
        {
            float[] lafArray = (float[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Float.valueOf(lafArray[i]));
            }
        }
        else if ("double".equals(lSName))
        {
            double[] ladArray = (double[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Double.valueOf(ladArray[i]));
            }
        }
        else if ("char".equals(lSName))
        {
            char[] lacArray = (char[])poArray;
            for (int i = 0; i<liSize;i++)
            {
                loList.add(Character.valueOf(lacArray[i]));
            }
        }
        return loList;
    }

    public static int[] toIntArray(List<Integer> poList)
    {
        // A null element throws NullPointerException on unboxing.
        int[] laiRes = new int[poList.size()];
        for (int i = laiRes.length; i-- > 0;)
            laiRes[i] = poList.get(i);
        return laiRes;
    }

    /**
     * Returns the intersection of two integer arrays.
     * @param paiArray1 1st array
     * @param paiArray2 2nd array
     * @return a new array that contains the intersecting elements.
     */
    public static int[] getIntersection(int[] paiArray1, int[] paiArray2)
    {
        // The result keeps the order of paiArray1 and keeps its duplicates. For example, {1, 1, 2}
        // and {1, 3} give {1, 1}.
        IntArrayList loList = null;
        for (int i = 0; i < paiArray1.length; i++)
        {
            for (int j = paiArray2.length; j-- > 0;)
            {
                if (paiArray1[i]==paiArray2[j])
                {
                    if (loList == null)
                        loList = new IntArrayList();
                    loList.add(paiArray1[i]);
                    // Each element of paiArray1 is added at most once, however often it appears in
                    // paiArray2.
                    break;
                }
            }
        }
        if (loList == null)
            return new int[0];
        return loList.toArray();
    }

    /**
     * Returns a copy of the array from which duplicate elements have been removed.
     * The relative order of the elements is not preserved.
     * @param paiArray the array to process.
     * @return an array with no multiples
     */
    public static int[] removeMultiples(int[] paiArray)
    {
        int liSize=paiArray.length;
        int[] laiOptimizedArray = new int[liSize];
        System.arraycopy(paiArray, 0, laiOptimizedArray, 0, liSize);
        // Quadratic scan comparing each element with all kept elements before it. For example, in
        // {3, 1, 3, 2} the second 3 is replaced by the last value 2, which is rechecked and kept,
        // giving {3, 1, 2}.
        for (int i = 1 ; i<liSize; i++)
        {
            for (int j = i ; j-- > 0;)
            {
                if (laiOptimizedArray[i]==laiOptimizedArray[j])
                {
                    // replace the duplicate by the last element and check this index again
                    liSize--;
                    laiOptimizedArray[i]=laiOptimizedArray[liSize];
                    // Undoes the loop increment so the value moved in from the end is checked too.
                    i--;
                    break;
                }
            }
        }
        // When nothing was removed, the working copy is returned, still a separate array from the
        // input.
        if (liSize==paiArray.length)
            return laiOptimizedArray;
        else
        {
            int[] laiResult=new int[liSize];
            System.arraycopy(laiOptimizedArray, 0, laiResult, 0, liSize);
            return laiResult;
        }
    }

    /**
     * Returns the union of two arrays.
     * @param paiArray1 1st array
     * @param paiArray2 2nd array
     * @return a new array that contains the union of elements of both arrays.
     */
    public static int[] getUnion(int[] paiArray1, int[] paiArray2)
    {
        // Only duplicates in the first array are removed. Repeated values of paiArray2 that are
        // absent from paiArray1 are all kept, so {1} and {2, 2} give {1, 2, 2}.
        int[] laiArray1=removeMultiples(paiArray1);
        int[] laiOptimizedArray=new int[paiArray2.length];
        int liIndex=0;
        for (int i=0; i<paiArray2.length; i++)
        {
            int j;
            for (j= laiArray1.length; j-- >0;)
            {
                if (laiArray1[j]==paiArray2[i])
                    break;
            }
            // not found in the first array
            if (j<0)
                laiOptimizedArray[liIndex++]=paiArray2[i];
        }
        // Result order: deduplicated paiArray1 first, then the new values from paiArray2 in their
        // order.
        int[] laiResult=new int[laiArray1.length+liIndex];
        System.arraycopy(laiArray1, 0, laiResult, 0,laiArray1.length);
        if (liIndex>0)
            System.arraycopy(laiOptimizedArray, 0,laiResult, laiArray1.length,liIndex);
        return laiResult;
    }

    /**
     * Returns an array of the elements of paiArray1, which are not in paiArray2.
     * @param paiArray1
     * @param paiArray2
     * @return elements of paiArray1 which are not in paiArray2.
     */
    public static int[] getDifference(int[] paiArray1,int[] paiArray2)
    {
        int[] laiWorkArray=new int[paiArray1.length];
        int liIndex=0;
        // Scanning from the end puts the result in reverse order of paiArray1 and keeps its
        // duplicates. For example, {1, 2, 3, 4} minus {2} gives {4, 3, 1}.
        for (int i=paiArray1.length; i-->0;)
        {
            int j;
            for (j= paiArray2.length; j-- >0;)
            {
                if (paiArray1[i]==paiArray2[j])
                    break;
            }
            // not found in the second array
            if (j<0)
                laiWorkArray[liIndex++]=paiArray1[i];
        }
        int[] laiResult=new int[liIndex];
        System.arraycopy(laiWorkArray, 0, laiResult, 0, liIndex);
        return laiResult;
    }

}

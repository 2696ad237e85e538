/*
 * Runs a SQL query and keeps the requested columns of every result row in memory. Each found
 * column gets a ColumnComparator that records its index and detected type. Reads through getValue
 * go via order, a permutation of row indexes, so sorting and reversing change the visible sequence
 * without moving rows. sortByColumn resets order to identity and then sorts it largest first.
 */
package net.soltarel.androidgraph.data;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QueryTable {
	public Map<String, ColumnComparator> columns;
	public List<List<Object>> rows;
	public int[] order;
	public int sortedCount = 0;
	
	public QueryTable(SQLiteDatabase db, String query, String[] args, List<String> requiredColumns) {
		columns = new HashMap<String, ColumnComparator>(); 
		rows = new ArrayList<List<Object>>();
		
		SQLiteCursor cursor = (SQLiteCursor) db.rawQuery(query, args);
		// An empty result leaves columns and rows empty and order null.
		if(!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
		
		boolean initializing = true;
		int count = cursor.getCount();
		if(count > 0) {
			do {
				List<Object> row = new ArrayList<Object>();
				for(String columnName : requiredColumns) {
					int index = cursor.getColumnIndex(columnName);
					if(index != -1) {
						ColumnComparator comparator = null;
						// Comparators are created and typed only while reading the first row;
						// later rows never change a column's type.
						if(initializing) {
							comparator = new ColumnComparator();
							// index is the position inside each stored row, not the cursor column
							// index. A requested column missing from the cursor is skipped, so the
							// columns after it move down by one.
							comparator.index = columns.size();
							comparator.name = columnName;
							comparator.type = ColumnType.Invalid;
							columns.put(columnName, comparator);
						}
						
						// The checks run in the order long, float, string. A cell matching none of
						// them stores null, and on the first row it leaves the type Invalid.
						if(cursor.isLong(index)) {
							row.add(cursor.getInt(index));
							
							if(comparator != null) {
								comparator.type = ColumnType.Int;
							}
							
							continue;
						}
						
						if(cursor.isFloat(index)) {
							row.add(cursor.getFloat(index));
							
							if(comparator != null) {
								comparator.type = ColumnType.Float;
							}
							
							continue;
						}
						
						if(cursor.isString(index)) {
							row.add(cursor.getString(index));
							
							if(comparator != null) {
								comparator.type = ColumnType.String;
							}
							
							continue;
						}
						
						row.add(null);
					}
				}

				rows.add(row);
				initializing = false;
			}while(cursor.moveToNext());
		}

		buildOrder();
		cursor.close();
	}
	
	private void buildOrder() {
		int count = rows.size();
		
		// order is allocated only once; later calls refill the same array.
		if(order == null) {
			order = new int[count];
		}

		for(int i = 0; i < count; i++) {
			order[i] = i;
		}
	}
	
	public final Object getValue(int row, int column) {
		// row is a display position mapped through order; column is a comparator index into the
		// stored row.
		return rows.get(order[row]).get(column);
	}
	
	public final ColumnComparator getColumn(int column) {
		ColumnComparator comparator = null;
		// Scans every comparator and returns null when none has that index.
		for(ColumnComparator cmp : columns.values()) {
			if(cmp.index == column) {
				comparator = cmp;
			}
		}
		return comparator;
	}
	
	public final void reverseOrder() {
		int i = 0;
		// Reverses the current display order in place: for example, 1, 2, 0 becomes 0, 2, 1.
		int j = order.length - 1;
		while(i < j) {
			MathUtil.swap(order, i++, j--);
		}
	}
	
	public final int sortByColumn(int col) {
	    int r;
	    ColumnComparator comparator= getColumn(col);
        if (comparator == null)
        {
        	return 0;
        }
        // Missing and String columns return 0 without touching order.
        if (comparator.type==ColumnType.String) 
        {
        	return 0;
        }
		
		// values is filled in storage order and swapped in step with order, so values[i] always
		// belongs to row order[i].
		Object[] values = new Object[rows.size()];
		
		for(r = 0; r < rows.size(); r++) {
			values[r]=rows.get(r).get(col);
		}
		
		// Resetting to identity first means the sort ignores any earlier sort or reverse.
		buildOrder();
		
		// selection sort, largest values first
		int maxPos;
		Object maxVal;
		for (int i=0,len=values.length; i<len; i++) {
			maxPos=i;
			maxVal=values[i];
			for (int j=i;j<len; j++) {
				// Picks the largest remaining value, keeping the first one found on ties; nulls
				// go last. For values 3, 7, 5 the order becomes 1, 2, 0.
				if (values[j]!=null && (maxVal==null || comparator.compare(values[j], maxVal)>0)) {
					maxVal=values[j];
					maxPos=j;
				}
			}
			if (maxPos!=i) {
				Object swapVal=values[i];
				values[i]=values[maxPos];
				values[maxPos]=swapVal;
				
				MathUtil.swap(order, i, maxPos);
				
			}
		}
		
		return col;
	}
	
	/**
	 * Uses the same checks as sortByColumn to decide whether a sort would run.
	 */
	public final boolean isSortable(int col){
		ColumnComparator comparator= getColumn(col);
        if (comparator == null)
        {
        	return false;
        }
        if (comparator.type==ColumnType.String) 
        {
        	return false;
        }
		
		return true;
	}
}

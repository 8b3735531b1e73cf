/*
 * Arranges the elements below a table element into a grid. The constructor collects entries of
 * type 1208 at the front of children and entries of type 1214 after them. layoutRows gives each
 * 1214 cell a column and row slot from its colspan and rowspan, works out minimum, maximum and
 * preferred widths per column, and shares out the available width. It then positions and lays out
 * each cell and sizes each leading entry from the row heights it collected. relayout reruns this
 * only when needed, layoutAt runs only the measuring part, and flushColumn closes each row.
 */
package unnamed;

public final class TableLayout extends LayoutItem {
	/**
	 * Number of 1208 entries, which sit at children indices 0 to cellCount-1; cells start at index
	 * cellCount.
	 */
	private int cellCount;

	public final void relayout(int width, Bounds rect, boolean ignoreFixedSize) {
		// A given rect always forces a pass so that it receives the current height, even when
		// width and validity would allow the cached layout to be kept.
		if( !valid || width != this.lastWidth || rect!= null) {
			valid = true;
			this.lastWidth = width;
			
			layoutRows(width, ignoreFixedSize, false);
			
			if( rect != null ) {
				rect.setContentHeight(height);
			}
		}
	}

	public final void layoutAt(int width) {
		// With forPreferredWidth true, layoutRows returns after measuring: it stores the summed
		// minimum width in minWidth and the summed preferred width in minHeight, and positions
		// nothing.
		this.forced = true;
		layoutRows(width, false, true);
	}
	
	/* Collects the rows and cells below the given element */
	private void collectChildren(Element parent ) {
		for( int i = 0; i < parent.childCount() ; i++ ) {
			if( parent.childType(i) == 1 ) {
				Element child = parent.child(i);
				// Only children whose childType is 1 are inspected. A 1214 entry is added and not
				// descended into. A 1208 entry is added and then searched for more entries, and
				// any other type is only searched.
				switch( child.metrics.getType(5)) {
					case 1214:
						children.addElement(new LayoutItem(child,new boolean[] { false, true }));
						/* Cells are not searched any further */
						continue;
					case 1208:
						// Inserting at the running cellCount keeps 1208 entries in the order found
						// and ahead of every 1214 entry appended at the end.
						children.insertElementAt(new LayoutItem(child,false),cellCount++);
						break;
				}
				collectChildren(child);
			}
		}
	}
	
	public TableLayout(Element element) {
		super(element,false);
		collectChildren(element);
	}

	/**
	 * Lays out the cells in rows and columns. With forPreferredWidth only the
	 * summed minimum and preferred widths are stored.
	 */
	private void layoutRows(int maxWidth, boolean ignoreFixedWidth, boolean forPreferredWidth) {
		final StringBuffer spans = new StringBuffer();
		final Metrics metrics = element.metrics;
		// Each side's border is the sum of three metric lengths resolved against maxWidth, and
		// these sums offset the cells and pad the final size.
		final int border_ls = metrics.getLength(41,maxWidth)+metrics.getLength(46,maxWidth)+metrics.getLength(27,maxWidth);
		final int border_rs = metrics.getLength(39,maxWidth)+metrics.getLength(44,maxWidth)+metrics.getLength(25,maxWidth);
		final int border_bs = metrics.getLength(38,maxWidth)+metrics.getLength(43,maxWidth)+metrics.getLength(24,maxWidth);
		final int border_te = metrics.getLength(40,maxWidth)+metrics.getLength(45,maxWidth)+metrics.getLength(26,maxWidth);
		final int total_width;
		
		// The content width is a metric length when set, otherwise the space left between the side
		// borders; with ignoreFixedWidth it is the preferred size.
		if( !ignoreFixedWidth ) {
			if( metrics.hasValue(52,true)) {
				total_width = metrics.getLength(52,maxWidth);
			}
			else {
				total_width = (maxWidth-border_ls-border_rs);
			}
		}
		else {
			total_width = getPrefSize(maxWidth);
		}

		// Entries after the first cellCount are the cells; the arrays below are indexed by cell in
		// children order.
		final int cells = children.size()-cellCount;
		final int[] positionsX = new int[cells];
		final int[] positionsY = new int[cells];
		final int[] cols = new int[cells];
		final int[] rows = new int[cells];
		
		int cell = 0;
		Element lastRow = null;
		
		// The spans buffer holds, per column, how many more rows are still taken by a cell above.
		// Example: in row 0, A with rowspan 2 and B give [2,1] with A at column 0 and B at column
		// 1; in row 1 the counts drop to [1,0], so the next cell skips column 0 and lands in
		// column 1.
		for( int rowIdx = 0, i = 0; i < cells ; i++ ) {
			Element child = ((LayoutItem)children.elementAt(cellCount+i)).element;
			if( lastRow == null ) {
				lastRow = child.parent;
			}
			else if( lastRow != child.parent ) {
				lastRow = child.parent;
				
				cell = 0;
				rowIdx++;
				
				for( int j = 0; j < spans.length() ; j++ ) {
					char c = spans.charAt(j);
					if( c > 0 ) {
						spans.setCharAt(j,(char)(c-1));
					}
				}
			}
				
			while( cell < spans.length() && spans.charAt(cell) > 0 ) {
				cell++;
			}
			
			final int rowspan = Math.max(child.getIntAttribute("rowspan", 1),1);			
			final int colspan = Math.max(child.getIntAttribute("colspan", 1),1);
			
			positionsX[i] = cell;
			positionsY[i] = rowIdx;
			
			cols[i] = colspan;
			rows[i] = rowspan;
			
			// Any characters appended here lie in cell to cell+colspan-1 and are overwritten by
			// the loop below, so their value never matters.
			while( spans.length() < cell + colspan ) {
				spans.append(1);
			}
	
			for( int x = 0; x < colspan ; x++ ) {
				spans.setCharAt(cell,(char)rowspan);	
				cell++;
			}
		}

		// The number of columns is the widest span reached by any row.
		final int count = spans.length();
		final int[] table_widths = new int[count];
		final int[] table_maxwidths = new int[count];
		final int[] table_prefwidths = new int[count];
		final boolean[] fixed = new boolean[count];
		
		/* Calculate width and set initial width for common columns */
		for( int i = 0; i < cells ; i++ ) {
			// Only single-column cells set column widths here; a column counts as fixed if any of
			// its cells has metric 52.
			if( cols[i] == 1 ) {
				final LayoutItem child = (LayoutItem)children.elementAt(cellCount+i);
				final int pos = positionsX[i];
				table_widths[pos] = Math.max(table_widths[pos],child.getMinSize(total_width));
				table_maxwidths[pos] = Math.max(table_maxwidths[pos],child.getMaxSize(total_width));
				table_prefwidths[pos] = Math.max(table_prefwidths[pos],child.getPrefSize(total_width));
				final Metrics cm = child.element.metrics;
				fixed[pos] |= cm.hasValue(52,false);
			}
		}

		/* Calculate and distribute spanned cells */
		for( int i = 0; i < cells ; i++ ) {
			final LayoutItem child = (LayoutItem)children.elementAt(cellCount+i);
			if( cols[i] > 1 ) {
				int sum = 0;
				final int pos = positionsX[i];
				final int span = cols[i];
				int psum = 0;
				int fixcount = 0;
				for( int x = 0; x < span; x++ ) {
					sum += table_widths[pos+x];
					psum += table_prefwidths[pos+x];
					if( !fixed[pos+x] ) {
						fixcount++;
					}
				}
				
				// When every spanned column is fixed, the extra width is shared by all of them
				// instead of by none.
				if( fixcount == 0 ) {
					fixcount = span;
				}
				
				// A ceiling division of the shortfall over the columns that take it. Example: mins
				// 30 and 40, cell min 100, no fixed column gives (100-70+1)/2 = 15, so the columns
				// become 45 and 55.
				int minwidth = Math.max((child.getMinSize(total_width)-sum+fixcount-1)/fixcount,0);
				int prefwidth = Math.max((child.getPrefSize(total_width)-psum+fixcount-1)/fixcount,0);
				
				for( int x = 0; x < span; x++ ) {
					if( fixcount == span || !fixed[pos+x] ) {
						table_widths[pos+x] += minwidth;
						table_prefwidths[pos+x] += prefwidth;
					}
				}
			}
		}
		
		/* Calculate total preferred and maximum width */
		int sumpref = 0;
		int summax = 0;
		int summin = 0;
		
		for( int x = 0; x < count; x++ ) {
			summin += table_widths[x];
			table_maxwidths[x] = Math.max(table_widths[x],table_maxwidths[x]);
			summax += table_maxwidths[x];
			// A fixed column's preferred width is replaced by its maximum width.
			table_prefwidths[x] = !fixed[x] ? table_prefwidths[x] : table_maxwidths[x];
			sumpref += table_prefwidths[x];
		}

		if( forPreferredWidth ) {
			minWidth = summin;
			minHeight = sumpref;
			return;
		}
		
		/* Use the preferred widths when they fit into the available width */
		if( sumpref < total_width ) {
			summin = sumpref;
			System.arraycopy(table_prefwidths,0,table_widths,0,count);
		}
		
		/* Calculate width based on table cell width grow factors */
		final int total_min = summin;
		if( total_width > total_min && summax > total_min ) {
			final int remaining = total_width-total_min;
			for( int x = 0; x < count; x++ ) {
				// Columns grow in proportion to their headroom. Example: total 200, widths 40 and
				// 60, maxima 80 and 120 give remaining 100, so the columns gain 40 and 60 and
				// become 80 and 120. Integer division can leave a few pixels unassigned.
				int gof = (table_maxwidths[x]-table_widths[x])*remaining/(summax-total_min);
				summin += gof;
				table_widths[x] += gof;
			}
		}
		
		/* Grow non-fixed cells by their preferred widths */
		if( total_width > summax && sumpref > total_min ) {
			// This runs only when the preferred widths were not taken above, and only non-fixed
			// columns gain width, in proportion to their preferred widths.
			final int remaining = total_width-summax;
			for( int x = 0; x < count; x++ ) {
				if( !fixed[x] ) {
					int gof = (table_prefwidths[x]*remaining)/sumpref;
					table_widths[x] += gof;
					summin += gof;
				}
			}
		}
		
		/* If the table has a width, spread the remaining space over all columns */
		if( metrics.hasValue(52,true) && sumpref > 0 && total_width > summin ) {				
			// sumpref > 0 means there is at least one column, so count is nonzero here.
			int remaining = (total_width-summin)/count;
			for( int x = 0; x < count; x++ ) {
				table_widths[x] += remaining;
				summin += remaining;
			}
		}
		
		width = summin+border_ls+border_rs;

		originX = metrics.getLength(41,maxWidth);
		originY = metrics.getLength(39,maxWidth);
		
		/* Center the table when both sides are auto */
		if( !ignoreFixedWidth && metrics.getType(41) == 1001 && metrics.getType(39) == 1001 ) {
			// Both origins get half of the horizontal space left, and width grows by both so the
			// table spans the full available width.
			originY = (maxWidth-border_ls-border_rs-summin)/2;
			originX = originY;
			width += originX + originY;
		}
		
		int rowy = 0;
		int colx = originX;
		int rowstart = 0;
		int lastrow = 0;
		
		final LayoutItem[] rowitems = new LayoutItem[count];
		final int[] rowheights = new int[count];

		// The spans buffer is cleared so it can be reused as per-column counts of the rows left
		// for cells placed in this pass.
		for( int x = 0; x < spans.length(); x++ ) {
			spans.setCharAt(x,(char)0);
		}
		
		resetLayout();
	
		final StringBuffer rowdata = new StringBuffer();
		
		for( int i = 0; i < cells; i++ ) {
			LayoutItem item = (LayoutItem)children.elementAt(cellCount+i);
			prepare(item);

			int rowspan = 0;

			// Entering a new row first closes the previous one; flushColumn returns its height,
			// which moves rowy down and is kept in rowdata.
			if( lastrow != positionsY[i] ) {
				rowstart = 0;
				rowspan = flushColumn(rowitems,spans,rowheights);
				rowy += rowspan;
				rowdata.append((char)rowspan);
				colx = originX;
				lastrow = positionsY[i];
			}
			
			// Skipped columns, such as those still taken by a rowspan from above, add their widths
			// to colx.
			while( positionsX[i] > rowstart ) {
				colx += table_widths[rowstart++];
			}
			
			// The item is kept only under its first column, so flushColumn sees a spanning cell
			// once, and its height count restarts at zero.
			rowitems[rowstart] = item;
			rowheights[rowstart] = 0;
			item.setX(colx+border_ls);
			item.setY(rowy+border_bs);
			
			rowspan = 0;
			for( int x = 0; x < cols[i] ; x++ ) {
				rowspan += table_widths[rowstart+x];
				spans.setCharAt(rowstart+x,(char)rows[i]);
			}
			
			// The cell is laid out at the summed width of all the columns it spans.
			item.relayout(rowspan,null,false);
			
			colx += rowspan;
			rowstart += cols[i];
		}
		
		int rowidx = 0;
		// The last row is not followed by a row change, so it is closed here.
		int rowspan = flushColumn(rowitems,spans,rowheights);
		rowdata.append((char)rowspan);
		
		for( int i = 0; i < rowdata.length() ; i++ ) {
			rowspan = rowdata.charAt(i);

			// Each char in rowdata is one row's height; the first cellCount rows position the
			// matching leading entry, and every row adds to the total height.
			if( i < cellCount ) {
				LayoutItem row = (LayoutItem)children.elementAt(i);

				/* Position rows directly */
				row.posX = 0;
				row.posY = 0;
				row.width = summin;
				row.height = rowspan;

				row.arrange(0,rowidx,summin,rowspan);
				placeChild(row,i);
			}

			rowidx += rowspan;
		}
		
		/* Total height from the row heights */		
		this.height = rowidx+border_bs+border_te;
		
		setWidth(width);
		setHeight(height);
	}
	
	/**
	 *
	 * Helper method. Finish the row's last cells by setting
	 * their final height
	 *
	 * @param rowitems		Items in that row 
	 * @param spans			Remaining spans
	 * @param rowheights	Item heights
	 * @return				Largest cell height 
	 */
	private static int flushColumn(LayoutItem[] rowitems, StringBuffer spans, int[] rowheights) {
		// Row height is the tallest cell ending in this row, less the height of rows it already
		// spanned. Example: A spans 2 rows at height 50 with 20 already used, and C at height 10
		// ends here; the row is 30, A is set to 50 and C is stretched to 30.
		int rowspan = 0;
		for( int x = 0; x < rowitems.length ; x++ ) {
			int span = spans.charAt(x);
			LayoutItem item = rowitems[x];
			if( span == 1 && item != null ) {
				rowspan = Math.max(rowspan, item.height-rowheights[x]);
			}
		}
		
		/* Finish the last cells by setting their final height */
		for( int x = 0; x < rowitems.length ; x++ ) {
			int span = spans.charAt(x);
			LayoutItem item = rowitems[x];
			if( span == 1 && item != null ) {
				int oldheight = item.height;
				// Cells ending here are stretched to fill all the rows they span, the growth is
				// passed to shiftY, and the cell is removed from rowitems.
				item.height = rowspan+rowheights[x];
				item.shiftY(item.height-oldheight);
				item.setHeight(item.heightOffset+item.height-oldheight);
				rowitems[x] = null;
			}
			
			// Every column still taken, including the inner columns of a spanning cell, loses one
			// row and adds this row's height to its used height.
			if( span > 0 ) {
				spans.setCharAt(x,(char)(span-1));
				rowheights[x] += rowspan;					
			}
		}
		
		return rowspan;
	}
}

/*
 * Prints a JDataGrid across pages, each page showing one rectangular slice of cells, optionally
 * with the matching slices of the column header and row header beside it. Settings come from a map
 * read in init, and the constructor narrows the printed range to the grid's bounds and an optional
 * print area. printCenter produces pages strictly in order through nextPage, which advances the
 * shared row, column and clip state; asking for an earlier page rewinds that state and regenerates
 * from the start. Each page is then scaled or aligned inside the printable rectangle and painted
 * through translated clips.
 */
package com.syvotia.swing;

import com.syvotia.license.LicenseManager;
import com.syvotia.swing.cell.Cell;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

class JDataGridPrintable extends PrintFactory.AbstractPrintable
{
	
	private JDataGrid dataGrid;
	
	private Component columnHeader;
	
	private Component rowHeader;
	
	/**
	 * Row where the next page's slice starts; nextPage advances it and printCenter rewinds it to
	 * firstRow, and column below works the same way.
	 */
	private int row;
	
	private int column;
	
	/**
	 * Grid area in pixels for the current page; x and y carry over between calls so nextPage can
	 * step on from the previous page's position.
	 */
	private Rectangle clip=new Rectangle(0,0,0,0);
	
	/**
	 * Column header slice for the current page: same x and width as clip, y always 0.
	 */
	private Rectangle chclip=new Rectangle(0,0,0,0);
	
	/**
	 * Row header slice for the current page: same y and height as clip, x always 0.
	 */
	private Rectangle rhclip=new Rectangle(0,0,0,0);
	
	/**
	 * Index of the last page nextPage has generated, or -1 before the first one.
	 */
	private int lastIndex=-1;
	
	//私有属性
	private boolean showRowHeader;

	private boolean showColumnHeader;

	/**
	 * Tri-state: null keeps the grid's own line settings and still draws the outer border, while
	 * TRUE or FALSE overrides the grid during printing and also decides the border.
	 */
	private Boolean showGridLine;

	private Cell printArea;

	private int firstRow;

	private int lastRow;

	private int firstColumn;

	private int lastColumn;

	private int firstX;

	private int firstY;

	private boolean keepAspectRadio;
	
	public JDataGridPrintable(Component comp, Map map)
	{
		super(map);
		
		dataGrid=(JDataGrid)comp;
		
		// showColumnHeader, showRowHeader and printArea carry no field initializer, so any value
		// stored in them during super(map) is what these lines read.
		columnHeader=(showColumnHeader)?(dataGrid.getTableHeader()!=null?dataGrid.getTableHeader():dataGrid.getColumnHeaderView()):null;
		
		rowHeader=(showRowHeader)?(dataGrid.getRowHeader()!=null?dataGrid.getRowHeader():dataGrid.getRowHeaderView()):null;
		
		// The whole grid is the default range and the print area can only shrink it; e.g. 100 rows
		// with a print area of rows 10 to 200 give firstRow 10 and lastRow 99, since firstRow
		// starts at 0.
		lastRow=dataGrid.getRowCount()-1;
		
		lastColumn=dataGrid.getColumnCount()-1;
		
		if (printArea!=null)
		{
			firstRow=Math.max(printArea.getFirstRow(),firstRow);
			
			lastRow=Math.min(printArea.getLastRow(),lastRow);
			
			firstColumn=Math.max(printArea.getFirstColumn(),firstColumn);
			
			lastColumn=Math.min(printArea.getLastColumn(),lastColumn);
		}
		
		row=firstRow;
		
		column=firstColumn;
		
		// Pixel offset of the first printed cell; clip starts there with zero size so the first
		// nextPage call stays at this origin.
		firstX=getFirstX();
		
		firstY=getFirstY();
		
		clip.x=firstX;
		
		clip.y=firstY;
	}
	
	@Override
	protected boolean verifyLicense()
	{
		// Passes only when the inherited check succeeds and the license also lists the coregrid
		// library; both checks run even if the first fails.
		boolean verified = super.verifyLicense();

		boolean coregrid = LicenseManager.getInstance().containsLibrary("coregrid");

		return verified && coregrid;
	}

	@Override
	protected void init(Map m)
	{
		super.init(m);

		// A missing key or a value that is not a Boolean falls back to the default given here.
		showRowHeader = getBoolean(m, "table-show-row-header", Boolean.FALSE).booleanValue();

		showColumnHeader = getBoolean(m, "table-show-column-header", Boolean.FALSE).booleanValue();

		showGridLine = getBoolean(m, "table-show-grid-line", null);

		printArea = getCell(m, "table-print-area", null);

		keepAspectRadio = getBoolean(m, "keep-aspect-radio", Boolean.FALSE).booleanValue();
	}

	@Override
	protected boolean printCenter(Graphics2D g,Rectangle2D rect,int pageIndex)
	{
		//记录最后访问页码
		if (lastIndex>pageIndex)
		{
			// Going back to an earlier page rewinds every piece of paging state, because nextPage
			// can only step forward from the previous page.
			lastIndex=-1;
			row=firstRow;
			column=firstColumn;
			clip.setBounds(firstX, firstY, 0, 0);
			chclip.setBounds(0, 0, 0, 0);
			rhclip.setBounds(0, 0, 0, 0);
		}
		//若页码不准确,先循环生成,并不实际打印
		while (lastIndex<pageIndex)
		{
			// Across-first order (0) runs out when rows pass lastRow, down-first order when
			// columns pass lastColumn; false then reports that the page does not exist.
			if (orientation==0)//法1：横向优先打印
			{
				if (row>lastRow) return false;
			}
			else//法2：纵向优先打印
			{
				if (column>lastColumn) return false;
			}
			
			// Skipped pages are still generated, since each page's start depends on where the
			// previous one ended.
			nextPage(rect);
			
			lastIndex++;
		}
		//(x,y)起点坐标
		double x=rect.getX();
		
		double y=rect.getY();
		//缩放比例
		double scalex=1;
		
		double scaley=1;
		//自适应宽度
		if (fitWidth && clip.width+rhclip.width>rect.getWidth())
		{
			// Shrinks only when the content is wider than the page; e.g. an 800-pixel slice plus a
			// 50-pixel row header on a 595-wide rectangle gives 595/850 = 0.7.
			scalex=rect.getWidth()/(clip.width+rhclip.width);
		}
		else//居中显示
		if (hAlign==0)
		{
			// hAlign 0 centers and 4 right-aligns; any other value leaves x at the rectangle's
			// left edge.
			x+=Math.floor((rect.getWidth()-clip.width-rhclip.width)/2);
		}
		else//居右显示
		if (hAlign==4)
		{
			x+=rect.getWidth()-clip.width-rhclip.width;
		}
		//自适应高度
		if (fitHeight && clip.height+chclip.height>rect.getHeight())
		{
			scaley=rect.getHeight()/(clip.height+chclip.height);
		}
		else//居中显示
		if (vAlign==0)
		{
			// vAlign 0 centers and 3 bottom-aligns; any other value keeps the top edge.
			y+=Math.floor((rect.getHeight()-clip.height-chclip.height)/2);
		}
		else//居底显示
		if (vAlign==3)
		{
			y+=rect.getHeight()-clip.height-chclip.height;
		}
		//保持宽高比
		if (keepAspectRadio)
		{
			// Both axes take the smaller factor so cells keep their shape.
			if (scaley<scalex)
			{
				scalex=scaley;
			}
			else if (scalex<scaley)
			{
				scaley=scalex;
			}
		}
		//平移和缩放
		g.translate(x,y);
		
		g.scale(scalex,scaley);
		//保存裁剪和变换
		Shape oldClip=g.getClip();
		
		// Saved after translate and scale, so each restore below returns to the page's scaled
		// origin.
		AffineTransform oldTrans=g.getTransform();
		//绘制列标题和列标尺
		if (columnHeader!=null)
		{
			// Moves right past the row header, then left by chclip.x so the header pixels of this
			// page's first column land at the origin before clipping to those columns.
			g.translate(rhclip.width,0);
			
			g.translate(-chclip.x,0);
			
			g.clip(chclip);
			try
			{
			    // The printing flag is set only while print runs and cleared in finally even if
			    // painting throws.
			    if(columnHeader instanceof JTableHeader){
					((JTableHeader)columnHeader).putClientProperty("JTableHeader.isPrinting",Boolean.TRUE);
			    }
				columnHeader.print(g);
			}
			finally
			{
			    if(columnHeader instanceof JTableHeader){
					((JTableHeader)columnHeader).putClientProperty("JTableHeader.isPrinting",null);
			    }
			}
			g.setTransform(oldTrans);
			
			g.setClip(oldClip);
			
			g.translate(0,chclip.height);
		}
		//绘制行标尺
		if (rowHeader!=null)
		{
			g.translate(0,-rhclip.y);
			
			g.clip(rhclip);
			
			// For a JLineBar only its first child is printed, and nothing at all if it has no
			// children.
			if(rowHeader instanceof JLineBar){
	        	JLineBar lineBar=(JLineBar)rowHeader;
	    		if(lineBar.getComponentCount()>0){
	    			try
	    			{
	    				lineBar.putClientProperty("JLineBar.isPrinting", Boolean.TRUE);
	    			    lineBar.getComponent(0).print(g);
	    			}
	    			finally
	    			{
	    				lineBar.putClientProperty("JLineBar.isPrinting", null);
	    			}
	    		}
			}else
				rowHeader.print(g);
			
			g.setTransform(oldTrans);
			
			g.setClip(oldClip);
			
			// setTransform dropped the header offset, so both offsets are reapplied to put the
			// grid below the column header and right of the row header.
			g.translate(rhclip.width,chclip.height);
		}
		//绘制网格
		g.translate(-clip.x,-clip.y);
		
		g.clip(clip);
		
		// Line visibility is saved before the optional override and restored afterwards, so
		// printing leaves the on-screen grid unchanged.
		boolean hline=dataGrid.getShowHorizontalLines();
		
		boolean vline=dataGrid.getShowVerticalLines();
		
		if (showGridLine!=null)
		{
			dataGrid.setShowGrid(showGridLine.booleanValue());
		}
		
		dataGrid.print(g);
		
		dataGrid.setShowHorizontalLines(hline);
		
		dataGrid.setShowVerticalLines(vline);
		//恢复裁剪和变换
		g.setClip(oldClip);
		
		g.setTransform(oldTrans);
		
		// The border spans headers plus grid and is skipped only when grid lines are explicitly
		// turned off.
		if (showGridLine==null || showGridLine.booleanValue())
		{
			g.setColor(Color.black);
			g.drawRect(0,0,clip.width+rhclip.width-1,clip.height+chclip.height-1);
		}
		//平移坐标系
		g.translate(-x,-y);
		
		return true;
	}
	// 计算第一页起点的X坐标
	private int getFirstX()
	{
		int x=0;

		TableColumnModel columnModel=dataGrid.getColumnModel();

		// Sums the widths of columns before firstColumn; e.g. firstColumn 2 with widths 75 and 75
		// gives 150.
		for (int i=0; i<firstColumn; i++) x+=columnModel.getColumn(i).getWidth();

		return x;
	}
	// 计算第一页起点的Y坐标
	private int getFirstY()
	{
		int y=0;

		for (int i=0; i<firstRow; i++) y+=dataGrid.getRowHeight(i);

		return y;
	}
	
	//下一页
	private void nextPage(Rectangle2D rect)
	{
		//计算起点
		if (orientation==0)
		{
			// A page at firstColumn starts a new band: x returns to firstX and y moves down by the
			// previous page height, which is 0 on the first page.
			if (column==firstColumn) //换行
			{
				clip.x=firstX;
				clip.y+=clip.height;
			}
			else//累加x
			{
				clip.x+=clip.width;
			}
		}
		else
		{
			// Down-first mirrors this with column bands.
			if (row==firstRow) //换列
			{
				clip.y=firstY;
				clip.x+=clip.width;
			}
			else//累加y
			{
				clip.y+=clip.height;
			}
		}
		//初始化
		int width,height,h,w;
		
		// Reset first. Across-first, a page always takes at least its first column; otherwise a page
		// whose first column or row alone overflows keeps a zero size on that axis.
		clip.width=clip.height=0;
		
		// Space left for cells once the header sizes are taken out below.
		width=(int)rect.getWidth();
		
		height=(int)rect.getHeight();
		//计算列标题和列标尺
		if (columnHeader!=null)
		{
			h=columnHeader.getHeight();
			
			height-=h;
			
			chclip.height=h;
		}
		else
		{
			chclip.height=0;
		}
		
		if (rowHeader!=null)
		{
			w=rowHeader.getWidth();
			
			width-=w;
			
			rhclip.width=w;
		}
		else
		{
			rhclip.width=0;
		}
		//计算网格
		TableColumnModel columnModel=dataGrid.getColumnModel();
		
		if (orientation==0)
		{
			w=0;
			
			// Takes columns while their summed width fits, but always the first one; on overflow
			// column stays at the first unprinted column, which starts the next page. E.g. width
			// 500 and 200-pixel columns from 0 give clip.width 400 and leave column at 2.
			while (true)
			{
				w+=columnModel.getColumn(column).getWidth();
				
				// With fitWidth all remaining columns share one page and column wraps, ending the
				// band; printCenter scales it down later.
				if (fitWidth) //自适应宽度单页
				{
					if (++column<=lastColumn)
					{
						continue;
					}
					else
					{
						clip.width=w;
						
						column=firstColumn;
						
						break;
					}
				}
				else if (w<=width || clip.width==0) //有限宽度单页
				{
					clip.width=w;
					
					if (++column<=lastColumn)
					{
						continue;
					}
					else
					{
						column=firstColumn;
						
						break;
					}
				}
				else
				{
					break;
				}
			}
			
			// Rows are measured on a local copy so every page in a band starts on the same row;
			// this.row moves only once the band wraps.
			int row=this.row;
			
			h=0;
			
			while (true)
			{
				h+=dataGrid.getRowHeight(row);
				
				if (fitHeight) //自适应高度单页
				{
					if (++row<=lastRow)
					{
						continue;
					}
					else
					{
						clip.height=h;
						
						break;
					}
				}
				else if (h<=height) //有限高度单页
				{
					clip.height=h;
					
					if (++row<=lastRow)
					{
						continue;
					}
					else
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
			
			if (column==firstColumn)
			{
				this.row=row; //为下一次创建起点
			}
		}
		else
		{
			// Down-first takes rows directly on the field, where wrapping to firstRow ends the
			// column band, and measures columns on a local copy.
			h=0;
			
			while (true)
			{
				h+=dataGrid.getRowHeight(row);
				
				if (fitHeight) //自适应高度单页
				{
					if (++row<=lastRow)
					{
						continue;
					}
					else
					{
						clip.height=h;
						
						row=firstRow;
						
						break;
					}
				}
				else if (h<=height) //有限高度单页
				{
					clip.height=h;
					
					if (++row<=lastRow)
					{
						continue;
					}
					else
					{
						row=firstRow;
						
						break;
					}
				}
				else
				{
					break;
				}
			}
			
			int column=this.column;
			
			w=0;
			
			while (true)
			{
				w+=columnModel.getColumn(column).getWidth();
				
				if (fitWidth) //自适应宽度单页
				{
					if (++column<=lastColumn)
					{
						continue;
					}
					else
					{
						clip.width=w;
						
						break;
					}
				}
				else if (w<=width || clip.width==0) //有限宽度单页
				{
					clip.width=w;
					
					if (++column<=lastColumn)
					{
						continue;
					}
					else
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
			
			if (row==firstRow)
			{
				this.column=column; //为下一次创建起点
			}
		}
		//初始化列标题和列标尺的裁剪范围
		chclip.x=clip.x;
		
		chclip.y=0;
		
		chclip.width=clip.width;
		
		rhclip.x=0;
		
		rhclip.y=clip.y;
		
		rhclip.height=clip.height;
	}

	private static void checkArgument(Object o)
		{if (o==null) throw new NullPointerException("print data cannot be null");}

	private static int checkOrientation(int orientation)
	{
		// Any value other than 0 or 1 becomes 0, across-first order.
		if (orientation!=0 && orientation!=1)
		{
			orientation=0;
		}

		return orientation;
	}

	private static int checkHAlign(int hAlign)
	{
		// Values outside 0, 2 and 4 become 2, which printCenter leaves unshifted.
		if (hAlign!=2 && hAlign!=4 && hAlign!=0) //水平标准化检查
		{
			hAlign=2;
		}

		return hAlign;
	}

	private static int checkVAlign(int vAlign)
	{
		// Values outside 0, 1 and 3 become 1, which printCenter leaves unshifted.
		if (vAlign!=1 && vAlign!=3 && vAlign!=0) //垂直标准化检查
		{
			vAlign=1;
		}

		return vAlign;
	}

	private static Boolean getBoolean(Map map, String key, Boolean def)
	{
		Object v=map.get(key);

		if (v instanceof Boolean) return (Boolean)v;
        else return def;
	}

	private static Insets getInsets(Map map, String key, Insets def)
	{

		Object v=map.get(key);

		if (v instanceof Insets) return (Insets)v;

	  else return def;
	}

	private static int getInteger(Map map, String key, int def)
	{

		Object v=map.get(key);

		if (v instanceof Integer) return ((Integer)v).intValue();

	  else return def;
	}

	private static Font getFont(Map map, String key, Font def)
	{

		Object v=map.get(key);

		if (v instanceof Font) return (Font)v;

	  else return def;
	}

	private static Cell getCell(Map map, String key, Cell def)
	{

		Object v=map.get(key);

		if (v instanceof Cell) return (Cell)v;

	  else return def;
	}

	private static MessageFormat getFormat(Map map, String key, MessageFormat def)
	{

		Object v=map.get(key);

		if (v instanceof MessageFormat) return (MessageFormat)v;

	  else return def;
	}

	private static Icon getIcon(Map map, String k, Icon def)
	{
		Object v=map.get(k);

		// A URL or Image is wrapped in a new ImageIcon on every call; any other value yields def.
		if (v instanceof Icon) return (Icon)v;
        else if (v instanceof URL) return new ImageIcon((URL)v);
        else if (v instanceof Image) return new ImageIcon((Image)v);
        else return def;
	}

}

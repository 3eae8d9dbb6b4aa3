/*
 * Shows a block of text split into lines, scrolled one line at a time by key presses, with a
 * scrollbar, and plays a closing animation before handing control back. wrapText must run before
 * paint, which otherwise throws TextFormatException; it fills the line list and sets how far the
 * text can scroll. handleKey moves the pixel offset, line index and remaining scroll together, and
 * paint and the scrollbar read all three. After the exit key, successive paints close black bands
 * over the screen, show a logo for several frames, then set the static resumeRequested flag and
 * reset the scroll state.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScroller {
	//各个参数
    public int lineHeight = 22; /**文本各行的间距**/
    public int align = 0; /**对齐方式：0 居中，1 左对齐**/
    /**
     * Scroll range found by wrapText (the lines beyond one screen); it is copied back into scroll
     * when the exit animation ends.
     */
    public int topLine = 0;
    /**
     * Used only to map key codes to game actions.
     */
    private Canvas canvas;

    private Vector lines = new Vector(); /**将文本分成多个行存入向量数组**/
    /**
     * Once true, wrapText returns at once and paint may draw; nothing here sets it back.
     */
    private boolean wrapped = false;
    private int lineCount = 0; /**一共有的行数**/
  
    /**
     * Static, so all instances share it.
     */
    private static int scroll = 0; /**还能向下滚动的行数**/

    private static int index = 0; /**滚动行数**/

    private int offset = 0; /**滚动像素数**/

    public Image logo;
  
    public int delayTime = 0;
   
    public int moveY = 0; /**退出动画中上下遮挡的高度**/

    /**
     * Static; set by the exit soft keys and read by paint to run the closing animation.
     */
    public static boolean flagExit = false;
     
    public boolean flagStart = false;

    public int scrollStep = 0; /**滚动条每行移动的像素数**/


	public TextScroller(Canvas canvas) {
        this.canvas = canvas;

        try {

            // If the image cannot be read, logo stays null.
            logo = Image.createImage("/namco150.png");
        } catch (IOException e) {}
    
    }

    /*绘制滚动文本*/
    public void paint(Graphics g, int x, int y, int width, int height,
            int sbWidth) throws TextFormatException {


        if (lines == null || !wrapped) {
            throw new TextFormatException("text not format !");
        }


        g.setColor(0x000000);
        // The clip keeps the text inside the box, so lines scrolled above y are cut off.
        g.setClip(x, y, width, height);
        g.fillRect(x, y, width, height);

        g.setColor(0x00ffffff);
        
       String sx = "";
           int j ;
            for (j = 0;j<lines.size();j++) //打印出文本
            {
            	       sx ="" + lines.elementAt(j);
                        //把每个元素转换成字符串
                          if (align == 0) {

                            g.drawString(sx, x + width / 2, (y + j * lineHeight) - offset,
                                    Graphics.TOP | Graphics.HCENTER);
                            } 
                          else if (align == 1) {
                            g.drawString(sx,
                                    x + 2,
                                    (y + j * lineHeight) - offset,
                                    Graphics.TOP | Graphics.LEFT);
                        }
            }    
          
            // The clip is widened to the whole area from the origin so the scrollbar and exit
            // bands can be drawn.
            g.setClip(0, 0, width, height);

            paintScrollbar(g, x, y, width, height, sbWidth);

            if (flagExit) {

            	// Each paint grows the top and bottom black bands by 5 px, each edged with a white
            	// line, until they meet. Example: height 220 gives 22 band frames, with moveY
            	// running from 0 to 105.
            	if (moveY < height / 2){
                    g.setColor(0x000000);
                    g.fillRect(0, 0, width, moveY);
                    
                    g.setColor(0x00ffffff);
                    g.fillRect(0, moveY, width, 1);
                    
                    g.setColor(0x000000);
                    g.fillRect(0, height - moveY, width, moveY);

                    g.setColor(0x00ffffff);
                    g.fillRect(0, height - moveY, width, 1);

                    moveY += 5;
                } else {

                	// Next the logo shows for 10 paints; the paint after that blanks the screen,
                	// raises the resume flag and resets scroll, offset and index so the text
                	// starts again from the top.
                	if (delayTime >= 10) {
                    g.setColor(0x000000);
                    g.fillRect(0, 0, width, height);
                    Galaxian.resumeRequested = true;

                    moveY = 0;
                    delayTime = 0;
                    scroll = topLine;
                    offset = 0;
                    index = 0;
                    } 
                	else {
                        paintLogo(g, width, height);
                        delayTime++;
                    }
                }
        }
    }

    /**显示LOGO**/
    public void paintLogo(Graphics g, int width, int height) {

        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        // Centers an area 150 px tall: height 220 gives y = 35, with the white band from 103 to
        // 121 drawn behind the logo.
        int y = (height - 150) >> 1;
        g.setColor(0x00ffffff);
        g.fillRect(0, y + 68, width, 19);
        g.drawImage(logo, width >> 1, y, Graphics.HCENTER
                | Graphics.TOP);
    }


    public int wrapText(String s, int height) {
        if (wrapped) {
            return 0;
        }

        int row = 0;
        char c;
        String sx = "";
        
        if (lines != null) { /**删除向量数组中原来的元素**/
       
            if (lines.size() > 0)
                
            {
            	lines.removeAllElements();
            }
          
        }

        /**初始文本的虚拟宽
    	 * 度**/
        int lw = 99999;
        lw -= 8;

        
        while (s.length() > 0) {
            int p = 0;
            int l = s.length();
            int w = 0;

            
            while (w < lw) {

                if (!(p < l)) {
                    break;
                }
                c = s.charAt(p);
               
                if (c == '\\') {
                    break;
                }

                w += 12; /**每个字符的"宽度"均为12**/
                p++;

            }

            
            // The rest of the text fits, so it becomes the last line.
            if(p == l)
            {
            	lines.addElement(s);
            	row++;
            break;
            }
            
            // Walks back to the nearest space or backslash at or before p; when p stopped on a
            // backslash it breaks right there. Example: text ab\cd gives p = 2, the line ab, and
            // then cd.
            while (p > 0) {
                c = s.charAt(p);

                if (((c == ' ') || (c == '\\')) 
                		) {
                    break;
                }

                p--;
            }
            // A break at the very start (p = 0) stores no line but still counts a row, so
            // lineCount can exceed the number of stored lines.
            if (p != 0) {
                sx = s.substring(0, p);
                lines.addElement(sx); 
            }

            // Drops the break character itself.
            s = s.substring(p + 1);
            row++;
        }

        wrapped = true; /**标识换行**/
        this.lineCount = row;
        // Rows beyond one screen: 20 rows with height 220 and lineHeight 22 give 10. The value is
        // negative when the text fits.
        scroll = row - height / lineHeight;
        topLine = row - height / lineHeight;
        return row;
    }

    
    public void handleKey(int code) {

       int action = 0;
          try {
              // getGameAction throws for codes that are not valid keys; action then stays 0.
              action = this.canvas.getGameAction(code);
          } 
          catch (Exception e) {
          }
        
        if (((code == Canvas.KEY_NUM2) || (action == Canvas.UP))   ) {

            // Up works only when not at the top: offset drops one line, index moves back (never
            // below 0), and the remaining scroll grows.
            if (offset >= lineHeight) {
                offset -= lineHeight;

                if(index>0)
                {
                	index--;
                }
               scroll++;
                
                System.out.println("times = " + index);
            }
        } else if ((code == Canvas.KEY_NUM8) || (action == Canvas.DOWN)
                ) {

            // Down works only while scroll remains, so the text stops with its last line in view.
            if (scroll > 0) {

                scroll--;

                if(index<lineCount)
                {
                	index++;
                }
               offset += lineHeight;

            }
        } else if ((code == -7) || (code == -11)
                ) {
            // 软键：结束滚动并退出
            flagExit = true;
        }
    }

    //滚动条的函数
    private void paintScrollbar(Graphics g, int x, int y, int width,
            int height, int sbWidth) throws TextFormatException {

        if (lines == null || !wrapped) {
            throw new TextFormatException("text not format !");
        }

        // The bar is drawn only when there are more lines than fit; this also keeps the divisor
        // below positive.
        if (lineCount > height / lineHeight) {

            g.setColor(0x00ffffff);
            g.fillRect(x + width - 2, y, 1, height);
            g.fillRect(x + width - 4, y, 1, height);

            g.setColor(0x00808080);

            // Thumb height is the visible share of the track, and the step spreads the rest over
            // the scrollable lines. Example: height 220, y 0 and 20 lines at 22 px give 10 visible
            // lines, a thumb of 110 and a step of 11.
            int realHeight = (height - y) * (height / lineHeight) / lineCount;
            scrollStep = (height - y - realHeight) / (lineCount - height / lineHeight);

            // At the end of the text the thumb is pinned to the bottom, so rounding in scrollStep
            // leaves no gap.
            if (scroll == 0 && index > 0) {
                g.fillRect(x + width - 5, y + height - realHeight, sbWidth,
                        realHeight);

            } else
                g.fillRect(x + width - 5, y + scrollStep * index, sbWidth,
                        realHeight);
        }

    }

}

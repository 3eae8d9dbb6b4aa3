/*
 * destroyApp shows a Canvas_5wan instead of ending directly; that screen's commands then call
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;

public class Wap_5wanOther extends Galaxian { /**程序在结束时，会执行下面的destroyApp（）函数**/
  public void destroyApp(boolean flag) {
      try {

          Canvas_5wan can = new Canvas_5wan(this); /**用一个Canvas_5wan类型的变量显示界面**/
          Display.getDisplay(this).setCurrent(can);

        } catch (Exception e) {}

    }
}

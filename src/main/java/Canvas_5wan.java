/*
 * Shows a black 176×220 screen with two centered white text lines and two commands. The leave
 * command ends the owning MIDlet at once. The enter command starts a thread that asks the platform
 * to open a web page and then ends the MIDlet. An exception from that request is only printed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

class Canvas_5wan extends Canvas implements CommandListener, Runnable {
   /*定义了程序中的一些参数*/
    String yesStr = "进入";
    String noStr = "离开";
    String mainStr = "更多精彩游戏";
    String secStr = "尽在乐游网!";
    Wap_5wanOther midlet;
    
    /**
     * The drawing size is fixed here rather than read from the canvas.
     */
    int width = 176;
    int height = 220;

    Command go = new Command(yesStr, Command.OK, 0);
    Command out = new Command(noStr, Command.EXIT, 1);
    String URL;

    public Canvas_5wan(Wap_5wanOther midlet) {
        this.midlet = midlet;
        addCommand(out);
        addCommand(go);

        setCommandListener(this);
    }
   /**画出需要显示的界面**/
    public void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);


        g.setColor(0x00ffffff);

       
        g.drawString(mainStr, width / 2, height / 2 - 30,
                Graphics.TOP | Graphics.HCENTER);

        g.drawString(secStr, width / 2, height / 2 - 5,
                Graphics.TOP | Graphics.HCENTER);
    }
    /**设置选择项，处理程序的主要逻辑*/
    public void commandAction(Command command, Displayable disp) {
        if (command == out) { // 判断是否选择退出项

            midlet.notifyDestroyed(); // 离开
        } else { // 或者进入浏览器的选择项

            // The platform request runs on its own thread, so the command callback returns without
            // waiting for it.
            new Thread(this).start(); // 启动新的线程 
        }
    }

    public void run() {//在新线程中打开网页

        URL = "http://portal.gameportal.example/"; // 设定访问的url


        try {

            midlet.platformRequest(URL); // 启动手机浏览器进行访问

            midlet.notifyDestroyed(); // 关闭程序

            }

            catch (Exception e){

            	System.out.println("出现错误:"+e.toString());

    } }

}

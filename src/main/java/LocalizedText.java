/*
 * Loads interface strings and a help text for a locale, then breaks the help text into display
 * lines that fit a given width. The constructor splits the locale code and reads key=value pairs
 * from the "/local.txt" resource into a table, keeping only entries for that language or variant.
 * It then sets the public text fields. wrap later splits the help text stored in helpSource at
 * newlines, breaks each line to fit the font, stores the result in lines and clears helpSource.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public class LocalizedText {
  /**
   * Language part of the locale code, lowercased when the code contains a '-'; stays null when the
   * constructor gets null.
   */
  public  String locale;
  public  String variant;

  public  String   pressAnyKeyText;
  public  String   soundOnText;
  public  String   soundOffText;
  public  String   loadingText;
  public  String   pauseText;
  public  String   helpText;
  public  String   resumeText;
  public  String   backText;
  public  String   endText;
  public  String   titleText;
  public  String   hiScoreText;

  /**
   * Null until wrap runs; afterwards each entry is one display line, and a centred source line
   * keeps its "%C%" prefix on every piece it is broken into.
   */
  public  String[] lines;

  /**
   * Selects word wrapping (break at spaces, dropping the space) when true, or character wrapping
   * (break at any character) when false.
   */
  public  boolean  wordWrap = true;

  /**
   * Raw help text, whose lines may start with "%C%" and "%I%" markers; wrap consumes it and sets
   * it to null.
   */
  private String   helpSource;

  /**
   * Splits on '\n' only, so "\r" stays at line ends, and a trailing '\n' yields a final empty
   * entry; for "a\nb\n" the count loop finds two newlines and returns {"a", "b", ""}.
   */
  private String [] splitLines(String source){
    if(source == null){ return null; }

    int head = -1;
    int lsep = 1;

    while(true){
      if((head = source.indexOf('\n', head+1)) == -1){
        break;
      }

      lsep++;
    }

    String []wk = new String[lsep];

    head = 0;

    for(int i=0; i<wk.length-1; i++){
      int pos = head;
      head = source.indexOf('\n', head);
      wk[i] = source.substring(pos, head);
      head++;
    }

    wk[wk.length-1] = source.substring(head);

    return wk;
  }

  /// Creates an instance of this class.
  /**
  * The constructor creates an instance, reads the resource texts from "/local.txt" and then
  * assigns the built-in texts.
  * @param locale the string specifying the locale.
  */
  public LocalizedText(String locale){
    int point;

    //////////
    // Get locale

    if(locale != null){
      // For "zh-CN" this gives locale "zh" and variant "CN"; for "en-US-x" the variant is the text
      // after the second '-', here "x"; with no '-' the code is kept unchanged and variant stays
      // null.
      if((point = locale.indexOf('-')) != -1){
        this.locale = locale.substring(0, point).toLowerCase();

        String mark = locale.substring(point + 1);

        if((point = mark.indexOf('-')) == -1){
          variant = mark;
        }
        else {
          variant = mark.substring(point + 1);
        }
      }
      else {
        this.locale = locale;
      }
    }

    //////////
    // Resource locale

    var parser = 
      new Object(){
        public InputStream in     = null;
        public Reader      reader = null;

        public Hashtable   table = null;

        // Tries the most specific key first: for key "Pause", locale "zh" and variant "CN" it
        // checks "Pause_zh_CN", then "Pause_zh", then "Pause", returning null if none is stored.
        public String lookup(String key){
          Object obj;

          obj = table.get(key+"_"+LocalizedText.this.locale+"_"+variant);
          if(obj != null) return (String)obj;

          obj = table.get(key+"_"+LocalizedText.this.locale);
          if(obj != null) return (String)obj;

          return (String)table.get(key);
        }

        // Reads the resource one character at a time into buf. stat is the index of the last
        // non-blank character, so setLength(stat + 1) at line end drops trailing blanks, and a
        // line ending in '\\' continues onto the next line with an embedded '\n'. Any exception is
        // printed and ends parsing, leaving the entries stored so far.
        public void parse(){
          table = new Hashtable(17);
          try {
            int cur = 0;
            StringBuffer buf = new StringBuffer();
            char ch;
            int  stat = -1;

            do {
              cur = reader.read();

              if(cur == -1 || (ch = (char)cur) == '\n'){

                // A trailing backslash becomes a newline kept in the value, and reading goes on
                // without ending the entry.
                if(stat >= 0 && buf.charAt(stat) == '\\'){
                  buf.setCharAt(stat, '\n');
                  buf.setLength(stat + 1);
                  continue;
                }
                else {
                  buf.setLength(stat + 1);
                }

                // Found token
                String res = buf.toString();
                int point = res.indexOf('=');
                if(point == -1){
                  res = null;
                  buf.setLength(0);
                  stat = -1;
                }
                else {
                  // The key is the text before the first '='; a line with no '=' is thrown away
                  // above.
                  String key = res.substring(0,point).trim();

                  // Any key containing '_' counts as locale-suffixed: with locale "zh" and variant
                  // "CN", "Pause_zh_CN" and "Pause_zh" are kept while "Pause_en" is dropped. A
                  // later duplicate key replaces the earlier value.
                  int under = key.indexOf('_');
                  if(under != -1){
                    String mark = key.substring(under+1);

                    if((variant == null || mark.indexOf('_') == -1 ||
                        mark.equals(LocalizedText.this.locale+"_"+variant) == false) &&
                      mark.equals(LocalizedText.this.locale) == false){
                      res = null;
                      buf.setLength(0);
                      stat = -1;

                      continue;
                    }
                  }

                  String val = res.substring(point+1).trim();
                  table.put(key, val);

                  res = null;
                  buf.setLength(0);
                  stat = -1;
                }
              }
              else
              switch(ch){
                case '#':
                case '!':
                  // A '#' or '!' starts a comment only at the start of a line or of a continuation
                  // line; the rest of that line is skipped, including its '\n'.
                  if(buf.length() == 0 || buf.charAt(stat) == '\n'){
                    while((cur = reader.read()) != -1 && (ch = (char)cur) != '\n');
                    break;
                  }
                  // If '!' '#' char is concatenated to the middle of other chars, it regarded as an ordinary char.
                default:
                  stat = buf.length();
                  buf.append((char)cur);
                  break;

                case '\t':
                case '\r':
                case ' ':
                  // Leading blanks are skipped, but blanks after other text are kept so that inner
                  // spaces survive; trailing ones are cut at line end.
                  if(buf.length() == 0 || buf.charAt(stat) == '\n'){
                    break;
                  }
                  // If blank char follows from other char, it is regarded as character.
                  buf.append((char)cur);
                  break;
              }
            } while(cur != -1);

            in.close();
          }
          catch(Exception e){ System.err.println("### parse:"+e.toString()); }
        }

        {
          try {
            in     = this.getClass().getResourceAsStream("/local.txt");
            // Decoding as ISO8859_1 turns each byte into one char, so the resource is read as
            // single-byte text.
            reader = new InputStreamReader(in, "ISO8859_1");
          }
          catch(Exception e){ System.err.println("### ResourceParser:"+e.toString()); }
        }
      };

    //////////
    // Parser start
    parser.parse();

    //////////
    //
    // Begin  #Translation

    pressAnyKeyText = parser.lookup("PressCenter");
    // The field keeps this built-in literal, which replaces the lookup result just assigned.
    pressAnyKeyText = "按任意键";

    soundOnText   = parser.lookup("SoundOn");
    soundOnText = "声音开";

    soundOffText  = parser.lookup("SoundOff");
    soundOffText = "声音关";

    loadingText   = parser.lookup("Loading");
    loadingText = "加载中...";

    pauseText     = parser.lookup("SoftkeyPause");
    pauseText = "暂停";

    helpText      = parser.lookup("SoftkeyHelp");
    helpText = "帮助";

    resumeText    = parser.lookup("SoftkeyResume");
    resumeText = "继续";

    backText      = parser.lookup("SoftkeyBack");
    backText = "返回";

    endText       = parser.lookup("SoftkeyEnd");
    endText = "结束";

    titleText       = parser.lookup("SoftkeyTitle");
    titleText = "开始画面";

    hiScoreText       = parser.lookup("StrHiScore");
    hiScoreText = "最高分";

    helpSource = parser.lookup("HelpText");
    helpSource = "%C%帮助\r\n" +
                 "\r\n" +
                 "%C%【客服邮箱】\r\n" +
                 "%C%help@support.example\r\n" +
                 "\r\n" +
                 "%C%【客服电话】\r\n" +
                 "%C%12345678\r\n" +
                 "\r\n" +
                 "%C%【操作】\r\n" +
                 "开始游戏:按任意键.\r\n" +
                 "用手机方向键控制方向.\r\n" +
                 "向左:左方向键或数字4键.\r\n" +
                 "向右:右方向键或数字6键.\r\n" +
                 "射击:中间键或数字5键.\r\n" +
                 "暂停游戏:左软键.\r\n" +
                 "\r\n" +
                 "%C%【声音控制】\r\n" +
                 "按*键打开或者关闭声音.\r\n" +
                 "\r\n" +
                 "%C%【奖励分数】\r\n" +
                 "当你消灭一个敌人,可以\r\n" +
                 "得到一定的分数蜂王:60\r\n" +
                 "或150, 200,300,800红蜂：\r\n" +
                 "50或100维奥莱特：40或80\r\n" +
                 "绿蜂：30或60\r\n" +
                 "\r\n" +
                 "%C%【游戏结束】\r\n" +
                 "受到攻击的时候,你的生\r\n" +
                 "命数会减少,当你的生命\r\n" +
                 "数为零时,游戏结束.\r\n" +
                 "\r\n" +
                 "%C%【特殊奖励】\r\n" +
                 "当你的得分达到2000分时,\r\n" +
                 "生命数会增加1.\r\n";

    // End  #Translation
    //

    parser = null;
  }

  /// Wraps the resource text.
  /**
   * The text is wrapped to be displayed in a text-box whose width is specified by
   * the parameter.
   * @param wid the width of the text-box to display the text.
   */
  public void wrap(Font font, int wid){
    
    //////////
    // Resource Text split lines

    lines = splitLines(helpSource); helpSource = null;

    //////////
    // Make wrapping
    Vector vec = new Vector(0, 1);
    String wk;
    // Four units of the width are held back from the text.
    int    sz = wid - 4;  // Actual size
    String pref;

    for(int i=0; i<lines.length; i++){
      boolean cont = false;

      // The "%C%" marker is removed for measuring and added back to every emitted piece below.
      wk = lines[i].indexOf("%C%") == 0 ? lines[i].substring("%C%".length()) : lines[i];
      wk = wk.trim();

      // Each leading "%I%" adds one space to pref; "%I%%I%abc" gives pref "  " and wk "  abc", and
      // every continuation line gets the same indent.
      for(pref=""; wk.indexOf("%I%") == 0; pref+=" "){
        wk = wk.substring("%I%".length());
      }

      wk = pref + wk;

      while(cont == false){
        int po = -1;

        if(wordWrap == false){
          /// Character wrapping.
          if(font.stringWidth(wk) > sz){

            // Finds the first length n whose prefix no longer fits, so po = n-1 is the longest
            // fitting prefix; if 7 characters fit and 8 do not, po is 7. The character at po
            // starts the next piece.
            int n = 0;
            boolean f0 = false;
            while(f0 == false){
              n ++;

              if(n <= wk.length() && font.stringWidth(wk.substring(0, n)) <= sz){
              }
              else {
                f0 = true;
                po = n > wk.length() ? -1 : n-1;
              }
            }
          }
        }
        else {
          /// Word wrapping.
          if(font.stringWidth(wk) > sz && (wk.indexOf(" ",0) != -1)){

            // Searching starts after the indent so the pref spaces are never chosen as break
            // points. For "ab cd ef" where "ab cd" fits but the whole does not, spaces at 2 and 5
            // both fit, the next search returns -1, and po becomes 5.
            int i0 = pref.length();
            int n  = -1;
            boolean f0 = false;

            while(f0 == false){
              i0 = wk.indexOf(" ", i0);
              if(i0 != -1 && font.stringWidth(wk.substring(0, i0)) <= sz){
                n  = i0;
                i0 = i0 + 1;
              }
              else {
                f0 = true;
                // Breaks at the last space whose preceding text fits, and that space is dropped.
                // If even the first word is too wide, it breaks at the first space after the indent.
                po = n == -1 ? i0 : n;
              }
            }

          }
        }

        // Split strings.
        if(po == -1 ){
          cont = true;
          vec.addElement((lines[i].indexOf("%C%") == 0 ? "%C%" : "") + wk);
        }
        else {
          vec.addElement((lines[i].indexOf("%C%") == 0 ? "%C%" : "") + wk.substring(0, po));
          if(wordWrap){
            // Word mode skips the space at po; character mode keeps the character at po.
            wk = pref + wk.substring(po+1);
          }
          else {
            wk = pref + wk.substring(po);
          }
        }
      }
    }

    //////////
    // Copy vector to array
    lines = new String[vec.size()];
    for(int i=0; i<vec.size(); i++){
      lines[i] = (String)vec.elementAt(i);
    }
  }
}

/*
 * Preloads one Player per sound file, one file per loadNext call, and plays them through a single
 * channel that records which sound holds it. load checks the array lengths, sets up the channel
 * table and applies the group rules. loadNext then creates and prefetches each player, caps its
 * volume and sets its loop count. play decides whether a sound may take the channel from the one
 * holding it. The active and suspended flags and the per-sound looping flags are shared by play,
 * disable, suspend, resume and enable, so endlessly looping sounds come back after being stopped.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class SoundManager implements Controller {

    public int[] priorities;
    public int[] loopCounts;
    /**
     * Per sound: 0 ties it to the single channel, -1 lets play choose the channel, and any other
     * value drops the sound during load.
     */
    public int[] groups;
    /**
     * Index of the sound holding each channel, or -1 when empty; there is one entry.
     */
    public int[] channels;
    /**
     * Set for a sound with loop count 0 once play has given it the channel; startLooped restarts
     * these.
     */
    public boolean[] looping;
    public String[] files;
    public Player[] players;
    /**
     * How many sounds are tied to each channel; a nonzero count keeps dynamic sounds off that
     * channel.
     */
    public int[] groupCounts;

    public boolean active = true;
    public boolean suspended = false;
    public boolean loopEnabled = true;
    /**
     * Advances once per loadNext call, and keeps advancing past the end.
     */
    public int nextIndex = 0;

    public SoundManager(boolean active, boolean suspended) {
        this.active = active;
        this.suspended = suspended;
    }
    /**读入文件**/
    public void load(String[] files, int[] groups, int[] priorities,
            int[] loopCounts) throws IllegalArgumentException {
        this.files = files;
        this.groups = groups;
        this.priorities = priorities;
        this.loopCounts = loopCounts;
        
        /**确保参数组的元素数目相等 **/
        if ((groups == null
              ||
              files.length == groups.length)
              &&
              (priorities == null
              ||
              files.length
              == priorities.length)
              &&
              (loopCounts == null
              ||
              files.length
              == loopCounts.length)) {}
        else throw new IllegalArgumentException(
                "initSoundSettings: lengths of arrays do not match");



        players = new Player[files.length]; /**播放器和循环标志数组的长度与声音文件数目相等**/

        looping = new boolean[files.length];
        channels = new int[1]; /**通道数为1**/

        /* 初始化各通道 */
        for (int j = 0; j >= 0; j--)
            
            channels[j] = -1;

        // Without loopCounts, the loop handling in play, disable and startLooped is switched
        // off.
        if (loopCounts == null) {
            loopEnabled = false;
        }

        // missingChannelGroups ends up true when no sound is tied to channel 0, which leaves the
        // channel free for dynamic use.
        boolean missingChannelGroups = false;
        boolean assignment = false;

        if (groups != null) {

            /*创建数组，每个元素代表通道组*/

            groupCounts = new int[1]; /**通道数为1**/
            
            for (int j = 0; j >= 0; j--)
                
                groupCounts[j] = 0;


            /* 为每个成员分组 */
            for (int i = groups.length - 1; i >= 0; i--) {
                // Group 0 is counted toward the single channel. -1 marks dynamic assignment. Any
                // other value nulls the name in the caller's own files array, so loadNext() skips
                // that sound.
                if (groups[i] >= 0 && groups[i] < 1) {  /**通道数为1**/
                    groupCounts[groups[i]]++;
                    } else if (groups[i] == -1) {
                    assignment = true;
                }
                else files[i] = null; /* 不分组的声音永远不会被播放的到 */
            }

            
            for (int j = 0; j >= 0; j--)
            {
                if (groupCounts[j] == 0) {
                    missingChannelGroups = true;
                    break;
                }
            }
            
            
            // Dynamic sounds need a channel that no group owns, and with one channel, mixing -1
            // with 0 fails. Example: groups {0,-1} gives groupCounts[0] = 1, so it throws; {-1,-1}
            // and {0,0} pass.
            if (assignment == true && !missingChannelGroups) {
                throw new IllegalArgumentException(
                        "initSoundSettings: dynamic assignment not possible");
            }
        }
    }

    /** 读取下一个声音文件 **/
    public int loadNext() throws Exception {
        String soundType;

        // 如果没有声音，就退出
        int index = nextIndex++;
        // 0 signals that loading is done; every other call returns 1, including skipped and failed
        // sounds.
        if (index >= files.length) {
            return 0;
        }

        try {

            /**检查是否加载了声音，如果没有则跳过**/
            String soundFile = files[index];
           
            // Names nulled by load, or passed as null, are skipped; their player stays null, and
            // play treats them as silent.
            if (soundFile == null) {
                return 1;
            }

            /**推断MIME类型**/
            String fileExt = soundFile.substring(soundFile.lastIndexOf('.'))
                    .toLowerCase();
            if (fileExt.equals(".mid")) {
                soundType = "audio/midi";
            }
            else if ((fileExt.equals(".mmf")) || (fileExt.equals(".spf"))) {
                soundType = "application/x-smaf-phrase";
            } else if (fileExt.equals(".mp3")) {
                soundType = "audio/mpeg";
            } else if (fileExt.equals(".amr")) {
                soundType = "audio/amr";
            } else if (fileExt.equals(".wav")) {
                soundType = "audio/x-wav";
            } else if (fileExt.equals(".awb")) {
                soundType = "audio/amr-wb";
            } else {
                 throw new Exception(
                        "initNextSound: Unsupported sound type: " + fileExt);
            }
            /**创建一个指向声音文件的播放器**/
            players[index] = Manager.createPlayer(getClass()
                    .getResourceAsStream(soundFile), soundType);

            // Prefetching acquires the player's resources at load time instead of at the first
            // play.
            players[index].prefetch();

            /**限制游戏的音量**/
            VolumeControl vc = (VolumeControl) players[index]
                    .getControl("VolumeControl");
            // Levels run from 0 to 100; anything above 70 is cut to 70, and lower levels are kept.
            if (vc.getLevel() > 70) {
                vc.setLevel(70); // 满音 100
            }
             /**设置循环次数**/
            if (loopCounts != null) {
                // setLoopCount(0) is not allowed, so loop count 0 maps to -1 (endless); a count of
                // 1 or a negative count keeps the default single play.
                if (loopCounts[index] == 0) {
                    /**无限次**/
                    players[index].setLoopCount(-1);
                    } else if (loopCounts[index] > 1) {
                    players[index].setLoopCount(loopCounts[index]);
                    }
            }
        } catch (Exception e) {
        }
        // Returns 1 even after a failure above, so one bad file does not stop loading.
        return 1;
    }

    /** 播放指定的声音 **/
    public void play(int key, boolean restart) {

        // While suspended, and for sounds without a player, play does nothing.
        if ((suspended == true) || (players[key] == null)) {
            return;
        }

        int channel = -1;

        /**推算出一个可用的通道**/
        if (groups != null) {
            // A fixed group is the channel itself: group 0 is channel 0.
            channel = groups[key];
        }

        // Only group -1, or no groups at all, reaches here. Because load rejects mixing -1 with 0,
        // the scan below always finds the channel usable, so channel is set before it is used as
        // an index.
        if (channel == -1) {

           // 没有固定通道时，寻找正在播放此声音的通道、空闲通道或可停止的通道

            int freeChannel = -1;
            int stoppablePlayer = -1;
            
            for (int i = 0; i >= 0; i--)
            {
                
                /**只考虑没有固定分组的通道**/
                if (groupCounts == null || groupCounts[i] == 0) {
                    // The sound already holding the channel wins, so replaying it reuses its slot.
                    if (channels[i] == key) {
                        channel = i;
                        break;
                        } 
                    else if (channels[i] != -1
                            && players[channels[i]].getState() == Player.STARTED) {
                        // Among started channels, the one holding the lowest-priority sound is
                        // chosen to be stopped.
                        if (priorities == null
                                || stoppablePlayer == -1
                                || priorities[channels[i]] < priorities[channels[stoppablePlayer]]) {
                            stoppablePlayer = i;
                        }
                        }
                        else {
                        freeChannel = i;
                        }
                }
            }
            
            
            if (channel == -1) {
                if (freeChannel != -1) {
                    /**存在一个可用的空位，使用它**/
                    channel = freeChannel;
                    } else {
                    /**没有未使用的空位，停止一个声音**/
                    channel = stoppablePlayer;
                    }
            }
        }

        /**当前占用该通道的声音**/
        int currentPlayer = channels[channel];

        /**重新设置并播放**/
        try {

            /**如果通道空闲、未在播放，或新声音的优先级不低于当前声音，
            就停止旧的声音并重新播放**/
            if ((currentPlayer == -1)
                    || (players[currentPlayer].getState() != Player.STARTED)
                    || (priorities == null || priorities[key] >= priorities[currentPlayer])) {
                // 实时地重置播放器
                if ((currentPlayer != -1) && (key != currentPlayer)) {

                    /**停止旧的声音，最多尝试10次**/
                    int attempts = 9;
                    // attempts counts from 9 down to 0, giving 10 tries; a stop that succeeds also
                    // clears the old sound's loop flag, so it is not brought back.
                    while (attempts >= 0) {
                        try {
                            players[currentPlayer].stop();
                            looping[currentPlayer] = false;
                            break;
                        } catch (Exception e) {
                            attempts--;
                        }
                    }
                }

                /**停止并重新准备播放器**/
                players[key].stop();
                // realize does nothing unless the player is still UNREALIZED, for example when
                // prefetch failed in loadNext.
                players[key].realize();

                /**从头开始播放*/
                try {
                    // Rewinding can fail for some media; the error is ignored, and playback then
                    // continues from where the player stopped.
                    players[key].setMediaTime(0);
                } catch (Exception e) {   }

                /**如果处于活动状态，就开始播放**/
                if (active) {
                    players[key].start();
                }

                /**更新通道状态**/
                channels[channel] = key;

               /**如果这个声音循环了（即loopCount是0），就让
                * looping相应的数组成员为true**/
                if (loopEnabled) {
                   if (loopCounts[key] == 0) {
                    looping[key] = true;
                    }
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Marks the manager inactive and stops the channel's sound. The loop flags are kept, so
     * enable() restarts looping sounds.
     */
    public void disable() {
        active = false;
        /**停止所有打开的通道**/
        if (channels != null) {
            // Stops the sound in the channel; the channel keeps its key, so startLooped can find
            // it again.
            for (int i = 0; i >= 0; i--) {
                if (channels[i] != -1) {
                    try {
                        if (loopEnabled
                                && loopCounts[channels[i]] == 0) {
                                players[channels[i]].stop();
                            } else {
                            players[channels[i]].stop();
                        }
                        } catch (Exception e) { }
                }
            }
        }
    }

    /**
     * Stops only when active, because disable already stopped everything when inactive. The loop
     * flags are kept for resume().
     */
    public void suspend() {
        suspended = true;

        /**停止所有的打开通道**/
        if (channels != null && active) {
            for (int i = 0; i >= 0; i--) {
                if (channels[i] != -1) {
                    try {
                        players[channels[i]].stop();
                        } catch (Exception e) { }
                }
            }
        }
    }

    /**恢复后重新开始循环的声音**/
    public void resume() {
        suspended = false;
        // When inactive nothing restarts here; enable does that later.
        if (active) {
             startLooped();
            }
    }

    /**重新开始播放循环的声音**/
    private void startLooped() {
        if (!loopEnabled) {
            return; // 如果没有循环的声音，就返回
        }
        /**遍历打开的每个通道**/
        if (channels != null) {
            for (int i = 0; i >= 0; i--) {
                /**如果通道打开并且声音是循环的
                 * ，就让它播放**/
                if ((channels[i] != -1)
                        && (looping[channels[i]])) {
                    try {
                        // start continues from where stop left off, because stopping a Player
                        // pauses it without rewinding.
                        players[channels[i]].start();
                    } catch (Exception e) {}
                }
            }
        }
    }

    /**停止所有的声音**/
    public void stopAll() {

        /**遍历每个播放器**/
        for (int i = players.length - 1; i >= 0; i--) {
            // Stops every loaded player, not only the one in the channel, and clears every loop
            // flag; the channel still names its last sound.
            if (players[i] != null) {
                try {
                    // 停止声音并重置循环的声音
                    players[i].stop();
                    looping[i] = false;
                } catch (Exception e) { }
            }
        }
        suspended = false;
    }

    public boolean isPlaying(int key) {
        // A sound without a player counts as not playing.
        if (players[key] == null) {
            return false;
        } else {
            return (players[key].getState() == Player.STARTED);
        }
    }

    public void stop(int key) {
        // Out-of-range keys and sounds without a player are ignored.
        if (key < 0 || key >= players.length) {
            return;
        }
        if (players[key] == null) {
            return;
        }

        // The flag is cleared before stopping, so even if stop fails, resume and enable will not
        // restart the sound.
        looping[key] = false;
        try {
            /**停止播放**/
            players[key].stop();
            } catch (Exception e) { }
    }

    public void enable() {
        active = true;
        // While suspended, looped sounds wait for resume instead.
        if (!suspended) {
            startLooped();
        }
    }

}

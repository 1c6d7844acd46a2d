/*
 * Central static hub shared by the app's screens, with no instances. Outgoing device frames are
 * queued by enqueueWrite and drained by one background writer thread, started by
 * setCommandChannel, which encodes each frame through DspDataManager and sends it with
 * ConnectionManager. writeCommand skips both the queue and the encoding. loadSongs fills
 * DeviceStore's item list from the media store. The playback methods drive one shared MediaPlayer
 * through that list under audio focus, keeping the pausedState/playingState pair and currentIndex
 * as state. Fixed frame templates, preferences, background selection, an activity registry and
 * number formatting share the same static state.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import app.bluetooth.BleDevice;
import com.fensaro.rotate.rotate.connection.ConnectionManager;
import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.view.ChatView;
import com.fensaro.rotate.rotate5301.R;
import com.sz.fensaro.blutoothlibrary.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class MusicPlayback {
    /**
     * Set only by initPrefs; while it is null, applyBackground returns without doing anything.
     */
    public static SharedPreferences prefs;
    /**
     * Cleared by disableAll and read by isEnabled; no shown code sets it back to true.
     */
    private static boolean enabled = true;
    /**
     * Set by enqueueOnce and consumed by the next enqueueWrite call from any caller, which then
     * queues that payload three times instead of once.
     */
    private static boolean pendingDouble = false;

    public static void disableAll() {enabled = false;}
    public static boolean isEnabled() {return enabled;}
    public static void onIdle() {}
    public static void onActivityHook(Activity a) {}
    private static BleDevice commandChannel = null;
    /**
     * A null channel while ConnectionManager reports no connection stops the writer: both loop
     * conditions fail, so the thread ends after its current sleep. Any other call clears the
     * queue, dropping frames not yet sent, and starts a writer only if none exists. Without a
     * started writer, enqueued frames are never sent.
     */
    public static synchronized void setCommandChannel(BleDevice ch) {
        commandChannel = ch;
        if(ch == null && !ConnectionManager.getConnection().isConnected()){ writerRunning = false; writerThread = null; }
        else{
            writerRunning = true;pendingWrites.clear();
            if(writerThread == null){
                writerThread = new Thread(new Runnable(){
                    @Override public void run(){
                        // Checking the thread identity as well makes a thread whose reference was
                        // nulled or replaced exit, so only one writer drains the queue.
                        while(writerRunning && writerThread == Thread.currentThread()){
                            // The size is read without the lock, so the removal below checks for
                            // emptiness again under the lock.
                            if(pendingWrites.size()>0){
                                // Takes the oldest payload first, so frames go out in queue order;
                                // the list is only changed while holding the class lock.
                                byte[] p;synchronized(MusicPlayback.class){if(pendingWrites.isEmpty())continue;p=pendingWrites.remove(0);}
                                LogUtils.debug(pendingWrites.size()+" thread write:"+toHexString(p,p.length));
                                // Frames are sent only after DspDataManager encoding; the raw and
                                // the encoded bytes are both logged.
                                byte[] mixed = DspDataManager.getInstance().encodeBytes(p);
                                LogUtils.debug(pendingWrites.size()+" thread write:"+toHexString(mixed,mixed.length));
                                ConnectionManager.sendBytes(mixed);
                            }
                            // Pacing depends on what is left after the removal. Four queued frames
                            // give remaining sizes 3, 2, 1 and 0, so the sleeps are 250, 250, 300
                            // and 300 ms, about 1.1 s in total.
                            int s = pendingWrites.size();
                            try{if(s>1){Thread.sleep(250);}else{Thread.sleep(300);}}catch(InterruptedException e){e.printStackTrace();}
                        }
                    }
                });
                writerThread.start();
            }
        }
    }
    /**
     * Changed only in synchronized static methods and in the writer's locked block, so all access
     * uses the class lock.
     */
    private static ArrayList<byte[]> pendingWrites = new ArrayList<>();
    private static volatile Thread writerThread;
    private static volatile boolean writerRunning;
    static{new Handler(){@Override public void handleMessage(Message msg){
        if(msg.what==1){byte[] p=(byte[])msg.obj;LogUtils.debug("delay add..");enqueueWrite(p);}
    }};}
    public static synchronized void clearQueue(){pendingWrites.clear();}
    /**
     * Copies the payload so later edits to the caller's array cannot alter the queued frame. It
     * queues only into an empty queue; with the double flag set, that gives three entries. If the
     * queue is not empty, the payload is dropped but the flag stays set for the next enqueueWrite.
     */
    public static synchronized void enqueueOnce(byte[] payload){
        pendingDouble = true;
        if(pendingWrites.size()<1){
            int len=payload.length; byte[] copy=new byte[len];
            for(int i=0;i<len;i++){copy[i]=payload[i];}
            enqueueWrite(copy);
        }else{
            LogUtils.debug("ignore add.."+pendingWrites.size());
        }
    }
    /**
     * Stores the array reference itself. A static template passed here is shared with the queued
     * entry until the writer removes it, so rewriting the template first changes what is sent.
     */
    public static synchronized void enqueueWrite(byte[] payload){
        if(pendingDouble){pendingDouble=false;pendingWrites.add(payload);pendingWrites.add(payload);}
        pendingWrites.add(payload);
    }
    /**
     * Sends at once, with no queue, pacing or encoding. It uses the command channel when one is
     * set and falls back to ConnectionManager otherwise.
     */
    public static void writeCommand(byte[] payload){
        LogUtils.debug("write cmd:"+LogUtils.toHex(payload)+" "+commandChannel);
        if(commandChannel!=null) commandChannel.write(payload); else ConnectionManager.sendBytes(payload);
    }
    /**
     * Only hands the packet to DspDataManager.onPacket; the write queue is not touched here.
     */
    public static void sendToDevice(int channel,byte[] payload){DspDataManager.getInstance().onPacket(channel,payload);}
    /**
     * Empties the DeviceStore list first, so a null resolver or cursor leaves it empty. Rows are
     * read in title_key order. Duration is stored as level, album as note, artist as url, the
     * media id as length and the album id as delay.
     */
    public static void loadSongs(Context c){
        if(DeviceStore.getInstance().allItems.size()>0){DeviceStore.getInstance().allItems.clear();}
        ContentResolver cr=c.getContentResolver();if(cr==null){return;}
        Cursor cur=cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null,null,null,"title_key");
        if(cur==null)return;
        if(cur.moveToFirst()){
            do{
                ItemInfo info=new ItemInfo();
                String title=cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist=cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String album=cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                long id=cur.getLong(cur.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                long albumId=cur.getInt(cur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                String data=cur.getString(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int dur=cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                info.setLevel(dur);info.setTitle(title);info.setNote(album);info.setUrl(artist);
                info.setLength(id);info.setDelay(albumId);info.setPath(data);info.setEnabled(false);
                // Keeps only tracks longer than 60000 ms, so a 45 s clip is skipped and the list
                // indexes used by playback cover longer tracks only.
                if(dur>60000){DeviceStore.getInstance().allItems.add(info);}
            }while(cur.moveToNext());
        }
        cur.close();
    }
    /**
     * Undoes sign extension, so (byte)0xF1 becomes 241 instead of -15.
     */
    public static int toUnsigned(byte b){return b & 0xFF;}
    /**
     * i counts bytes from the least significant, starting at 1. For v = 74565 (0x012345): i=1
     * gives 74565%256 = 69 (0x45), i=2 gives 9029/256 = 35 (0x23), i=3 gives 1. Any other i
     * returns 0.
     */
    public static byte extractByte(long v,int i){
        if(i==1){return(byte)(v%256);}else if(i==2){return(byte)(v%65536/256);}
        else if(i==3){return(byte)(v%16777216/65536);}else if(i==4){return(byte)(v/16777216);}
        return 0;
    }
    /**
     * n must be positive, or Random.nextInt throws IllegalArgumentException.
     */
    public static int randomIndex(int n){return new Random().nextInt(n);}

    /**
     * Volume flag 0 and flag 1 select the two drawables; any other flag, or no chatView, leaves
     * the background unchanged.
     */
    public static void updateVolumeIcon(){
        if(chatView!=null){
            DspDataManager.getInstance();
            if(DspDataManager.getProcessor().getVolumeFlag()==0){chatView.setBackground(R.drawable.mode_volume_n);}
            else{DspDataManager.getInstance();if(DspDataManager.getProcessor().getVolumeFlag()==1){chatView.setBackground(R.drawable.mode_volume_d);}}
        }
    }

    /**
     * If the packet is longer than the header and bytes 1 to 4 match it, the result is true.
     * Otherwise bytes 0 to 3 decide. The packet needs at least four bytes, or the second loop
     * throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isAckPacket(byte[] data){
        LogUtils.debug(LogUtils.toHex(data)+"_"+LogUtils.toHex(ackHeader));
        boolean equal=true;
        // the header may follow a one-byte prefix or start the packet
        boolean same=data.length>ackHeader.length;if(same){
            for(int i=0;i<ackHeader.length;i++){if(data[i+1]!=ackHeader[i]){same=false;break;}}
        }
        if(!same){
            for(int i=0;i<ackHeader.length;i++){if(data[i]!=ackHeader[i]){equal=false;break;}}
        }else{equal=same;}
        // The packet goes to onDeviceInfo whether or not it matched.
        DspDataManager.getInstance().onDeviceInfo(data);
        LogUtils.debug("equal:****"+equal);
        return equal;
    }
    /**
     * Compares the first five bytes with a fixed signature; a shorter array throws instead of
     * returning false.
     */
    public static boolean isSpecialFrame(byte[] data){
        byte[] sig={0x09,(byte)0xF1,0x00,'O','K'};
        for(int i=0;i<5;i++){if(data[i]!=sig[i]){return false;}}
        return true;
    }
    /**
     * Layout mode 1 uses getBgResId and marks chatView portrait, and mode 2 uses getBgLendResId.
     * Any other mode leaves bgRes at 0, and setBackgroundResource(0) removes the background. A
     * missing "background_select2" entry falls back to index 11.
     */
    public static void applyBackground(View root,int layoutMode){
        if(prefs==null)return;int sel=prefs.getInt("background_select2",11);if(chatView!=null){
        chatView.setPortrait(layoutMode==1);
    }int bgRes=0;if(layoutMode==2)bgRes=DspDataManager.getBgLendResId(sel);else if(layoutMode==1)bgRes=DspDataManager.getBgResId(sel);
        root.setBackgroundResource(bgRes);
    }
    /**
     * Only the first context passed opens the private "carmedia" file; later calls reuse it.
     */
    public static void initPrefs(Context c){if(prefs==null){prefs=c.getSharedPreferences("carmedia",Context.MODE_PRIVATE);}}
    /**
     * Mutable shared templates: an ASCII 'Z' and a letter, then payload bytes that callers such as
     * sendSourceSelect and sendDateTime overwrite before queueing.
     */
    public static final byte[] statusFrame={'Z','B',0};
    public static final byte[] timeSyncFrame={'Z','C',0,0,0,0,0,0,0,0,0};
    public static final byte[] volumeFrame={'Z','E',0,0};
    public static final byte[] seekFrame={'Z','E',0,0,0,0};
    public static final byte[] modeFrame={'Z','F',0,0,0};
    public static final byte[] sourceFrame={'Z','I',0};
    public static final byte[] lightFrame={'Z','F',0,0,0};
    public static final byte[] dateFrame={'Z','F',1,0,0,0,0,0,0};
    public static final byte[] pageFrame={'Z','F',2,0,0,0,0,0};
    public static final byte[] extendedFrame={'Z','F',3,0,0,0,0,0,0,0,0,0,0,0,0};
    public static final byte[] unitFrame={'Z','D',2,0,0,0};
    public static final byte[] channelFrame={'Z','F',5,0,0,0,0};
    public static final byte[] shortChannelFrame={'Z','F',5,0,0,0};
    public static final byte[] paddedFrame={'Z','F',5,0,0,0,0,0};
    public static final byte[] shortFrame={'Z','F',5,0};
    public static final byte[] tinyFrame={'Z','F',4};
    public static final byte[] pingFrame={'Z','A',0,0};
    public static final byte[] stateFrame={'Z','A',1,0,0,0,0};
    public static final byte[] loopFrame={'Z','L',2,0};
    public static final byte[] sampleFrame={'Z','L',1,0,0,0};
    public static final byte[] ackHeader={'A','S','O','K'};
    public static final byte[] dateTimeFrame={'Z','T',0,0,0,0,0,0};
    public static final byte[] countFrame={'Z','D',3,0,0,0};
    public static final byte[] signFrame={'Z','F',7,-69};

    /**
     * Templates that start with 0xF1 (-15 as a signed byte).
     */
    public static final byte[] playCommandFrame={-15, 15, 10, 0, -127, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 14, 0};
    public static final byte[] stopCommandFrame={-15, 15, 10, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 14, 0};
    public static final byte[] infoCommandFrame={-15, 16, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    public static final byte[] muteFrame={-15,2,0};
    public static final byte[] nextFrame={-15,7,1};
    public static final byte[] equalizerFrame={-15,26,1,10,0,0,0,0,0,0,0,0};
    public static final byte[] prefixFrame={-15,6,0,0};
    public static final byte[] equalizerResetFrame={-15,10,21,0,0,0,0,0,0,0,0,0,0,0};
    public static final byte[] clockFrame={-15,27,1,10,0,0,0,0};
    public static final byte[] resetFrame={-15,32,1,0,0,0,0,0,0,0,0,0,0};
    public static final byte[] replyFrame={'Z','F',6,0};
    /** The 5864 save of the current channel into a user slot: A5 L F1 06 slot channel checksum. */
    public static final byte[] SAVE_COMMAND={-91,7,-15,6,0,0,0};
    /**
     * playTrack passes this to requestAudioFocus2, so it must be set first; a null context fails
     * in getSystemService.
     */
    public static Context appContext = null;
    public static void setContext(Context c){appContext = c;}
    public static Context getContext(){return appContext;}
    public static ChatView chatView = null;
    public static void releaseChatView(){
        if(chatView != null){ chatView.removeView(); chatView = null; }
    }
    /**
     * Hides before releasing, because releaseChatView nulls the reference.
     */
    public static void stopChat(){
        if(chatView != null){ chatView.hide(); releaseChatView(); }
    }
    public static PlaybackCallback playbackCallback;
    public static MediaPlayer player = new MediaPlayer();
    public static int currentIndex = 0;
    /**
     * Together with playingState it encodes idle (0,0), playing (0,1) and paused (1,0); playTrack
     * picks its branch from this pair.
     */
    public static int pausedState = 0;
    public static int playingState = 0;
    public static boolean resumeOnFocus = false;
    /**
     * Modes as handled below: 1 random, 2 repeat the same item, 3 sequential wrapping to the
     * first, 4 sequential stopping after the last.
     */
    public static int playMode = 3;
    public static AudioManager audioManager;
    public static AudioManager.OnAudioFocusChangeListener focusListener;
    public static boolean[] channelEnabled = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
    /**
     * Filled and emptied by finishActivities.
     */
    public static List<Activity> activities = new ArrayList<>();
    public static DecimalFormat twoDecimalFormat;
    public static DecimalFormat oneDecimalFormat;
    public static boolean ready = false;

    public static void setPlaybackCallback(PlaybackCallback cb){playbackCallback = cb;}
    public interface PlaybackCallback { void onTrackChanged(); }

    /**
     * Builds a new listener on each call. A transient loss pauses and marks state paused (1,0), so
     * a later gain calls playTrack, which takes its resume branch. Permanent loss pauses through
     * pausePlayback, and other changes pause only while playing.
     */
    public static void requestAudioFocus2(Context context){
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override public void onAudioFocusChange(int change) {
                switch (change) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        pausePlayback(); break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (player.isPlaying()) { player.pause(); pausedState = 1; playingState = 0; resumeOnFocus = true; } break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath()); break;
                    default:
                        if (player.isPlaying()) pausePlayback(); break;
                }
            }
        };
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Resets to idle so playTrack reloads the track from the start instead of resuming. Mode 2
     * keeps currentIndex, and an unknown mode returns without playing.
     */
    public static void playNext(){
        int next=0;
        pausedState=0;playingState=0;abandonAudioFocus();
        if(DeviceStore.getInstance().allItems.size()==0){return;}
        // In mode 4 the index steps forward and playback stops after the last item.
        if(playMode==4){if(currentIndex<(DeviceStore.getInstance().allItems.size()-1)){next=currentIndex+1;currentIndex=next;}else{return;}}
        else if(playMode!=2){
            // next starts at 0, so with 5 items and currentIndex 4 mode 3 wraps to item 0.
            if(playMode==3){if(currentIndex<(DeviceStore.getInstance().allItems.size()-1)){next=currentIndex+1;}}
            else if(playMode==1){next=randomIndex(DeviceStore.getInstance().allItems.size());}
            else{return;}
            currentIndex=next;
        }
        playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());
    }
    /**
     * The state becomes paused only if the player was actually playing; an empty list returns
     * right after focus is released.
     */
    public static void pausePlayback(){
        abandonAudioFocus();if(DeviceStore.getInstance().allItems.size()==0){return;}
        if(player.isPlaying()){player.pause();pausedState=1;playingState=0;}
    }
    /**
     * Focus is released and then requested again, so only the newest listener is registered. Idle
     * state loads the path and starts it, paused state restarts the player, and playing state
     * starts nothing but still fires the callback.
     */
    public static void playTrack(String path){
        abandonAudioFocus();if(path==null)return;
        if(DeviceStore.getInstance().allItems.size()==0){return;}
        requestAudioFocus2(getContext());
        if(pausedState==0&&playingState==0){
            // prepare() is synchronous and blocks the caller while the file opens. playingState
            // becomes 1 only after start succeeds; any exception is printed and the state stays
            // idle.
            try{player.reset();player.setDataSource(path);player.prepare();player.start();playingState=1;
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                    @Override public void onCompletion(MediaPlayer mp){
                        // When playback ends, the mode picks the next step; mode 3 hands off to
                        // playNext, which does the wrapping.
                        if(playMode==4){playNext();}
                        else if(playMode==2){playingState=0;pausedState=0;playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());}
                        else if(playMode==3){if(DeviceStore.getInstance().allItems.size()<=currentIndex){playingState=0;pausedState=0;currentIndex=0;playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());}else{playNext();}}
                        else if(playMode==1){playingState=0;pausedState=0;currentIndex=randomIndex(DeviceStore.getInstance().allItems.size());playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());}
                    }
                });
            }catch(Exception e){e.printStackTrace();}
        }else if(pausedState!=0&&playingState==0){
            // A failing prepare is only logged; start is still called, resuming the paused track
            // from its position.
            try{player.prepare();}catch(Exception e){e.printStackTrace();}player.start();playingState=1;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                @Override public void onCompletion(MediaPlayer mp){
                    if(playMode==4){playNext();}
                    else if(playMode==2){playingState=0;pausedState=0;playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());}
                    else if(playMode==3){if(DeviceStore.getInstance().allItems.size()<=currentIndex){playingState=0;pausedState=0;currentIndex=0;playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());}else{playNext();}}
                    else if(playMode==1){playingState=0;pausedState=0;currentIndex=randomIndex(DeviceStore.getInstance().allItems.size());playTrack(DeviceStore.getInstance().allItems.get(currentIndex).getPath());}
                }
            });
        }
        // Fires for every call that passes the null-path and empty-list checks, even when nothing
        // new started.
        if(playbackCallback!=null){playbackCallback.onTrackChanged();}
    }
    /**
     * Does nothing until requestAudioFocus2 has set both fields.
     */
    public static void abandonAudioFocus(){if(audioManager!=null&&focusListener!=null){audioManager.abandonAudioFocus(focusListener);}}
    /**
     * Each byte becomes two uppercase hex digits and a comma, so {0x5A, 0xF1} gives "5A,F1,".
     * Masking after the shift drops sign extension, and len must not exceed data.length.
     */
    public static String toHexString(byte[] data,int len){
        StringBuffer buf=new StringBuffer();
        for(int i=0;i<len;i++){buf.append("0123456789ABCDEF".charAt(data[i]>>4&0x0F));buf.append("0123456789ABCDEF".charAt(data[i]&0x0F));buf.append(",");}
        return buf.toString();
    }
    /**
     * Returns null when the charset name is not supported.
     */
    public static String decodeString(byte data[],String charset){
        String ret=null;
        try{ret=new String(data,charset);}catch(UnsupportedEncodingException e){e.printStackTrace();}
        return ret;
    }
    static{try{String str="我们的中国";str.getBytes("UTF-16");for(int i=1;i<11;i++){}}catch(UnsupportedEncodingException e){e.printStackTrace();}}
    /**
     * With finish false, act is registered. With finish true, act is ignored, every non-null
     * registered activity is finished and the list is cleared.
     */
    public static void finishActivities(Activity act,boolean finish){if(finish){if(activities.size()>0){for(int i=0;i<activities.size();i++){if(activities.get(i)!=null){activities.get(i).finish();}}activities.clear();}}else{activities.add(act);}}
    /**
     * Created lazily on first use; "0.00" formats 0.5 as "0.50".
     */
    public static DecimalFormat getTwoDecimalFormat(){if(twoDecimalFormat==null){twoDecimalFormat=new DecimalFormat("0.00");}return twoDecimalFormat;}
    public static DecimalFormat getOneDecimalFormat(){if(oneDecimalFormat==null){oneDecimalFormat=new DecimalFormat("0.0");}return oneDecimalFormat;}
    /**
     * With display set, the value is divided by 100 and shown with two decimals, so 75 gives
     * "0.75" and 120 gives "1.20"; otherwise the plain integer text is returned.
     */
    public static String formatVolume(int vol,boolean display){if(display){if(vol%10==0){return getTwoDecimalFormat().format(((double)vol)/100);}else{return getTwoDecimalFormat().format(((double)vol)/100);}}else{return ""+vol;}}
    /**
     * Only the low 8 bits of source fit into byte 2 of the shared template, which is then queued
     * by reference.
     */
    public static void sendSourceSelect(int source){sourceFrame[2]=(byte)source;enqueueWrite(sourceFrame);}
    /**
     * Calendar.MONTH counts from 0, hence the +1 for a 1 to 12 month. The year is sent as its
     * offset from 2000 in one byte, and the hour on the 24-hour clock. The shared template is
     * rewritten and queued by reference.
     */
    public static void sendDateTime(){Calendar cal=Calendar.getInstance();int year=cal.get(Calendar.YEAR);int month=cal.get(Calendar.MONTH)+1;int day=cal.get(Calendar.DAY_OF_MONTH);int hour=cal.get(Calendar.HOUR_OF_DAY);int minute=cal.get(Calendar.MINUTE);int second=cal.get(Calendar.SECOND);dateTimeFrame[2]=(byte)(year-2000);dateTimeFrame[3]=(byte)month;dateTimeFrame[4]=(byte)day;dateTimeFrame[5]=(byte)hour;dateTimeFrame[6]=(byte)minute;dateTimeFrame[7]=(byte)second;enqueueWrite(dateTimeFrame);}
}

/*
 * Plays back a stored ECG recording as a scrolling wave with a heart-rate readout, one second of
 * samples per step. Tapping the play button posts algoRuntask on the main-thread handler. Each
 * step reads the next 250-sample span of the file and feeds it through the EcgNative library until
 * that library returns a 500-sample block, which goes into the ring buffer ecgData. The display
 * window is then shifted and refilled from ecgData, and message 1 makes the handler redraw through
 * EcgGraphicView and queue the next step 500 ms later. ecgData is written at ecgBufferOffset and
 * read at ecgCursor, and initAllBuffer rewinds both together with the file offset held in
 * ecgDataSet.
 */
package com.lorsavel.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import com.pridalor.mobile.utils.EcgNative;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class EcgGraphicActivity extends Activity {

    public GestureDetector detector;

    private TextView tv;

    /**
     * Static, and set in onCreate from ReportAll_Activity.EcgDataFile; every file-reading method
     * opens this path afresh.
     */
    public static String ecgOrgFilename;    //波形文件路径

    // wave buffer
    private short[] displayData;
    /**
     * Ring buffer of processed samples; accessOneSecondEcgDataByAlgo writes at ecgBufferOffset and
     * moveEcgDisplayDataOfOneSecond reads at ecgCursor, both wrapping to 0 at MAX_BUF_SIZE.
     */
    private short[] ecgData;

    /**
     * Must equal the length of the x and y arrays of EcgGraphicView, which updateGraphic fills
     * index by index; 3000 samples at 250 Hz is 12 seconds.
     */
    private final int displayLength = 3000;       //显示波形数据长度
    private int ecgLength =0 ;              //波形文件数据长度


    public float distance_y = 0;            //波形上下移动距离
    public float distance_x = 0;
    /**
     * EcgGraphicView.onDraw reads ecg_yscale for its ruler label, but updateGraphic sets both
     * scales back to 1 on every point.
     */
    public static float ecg_yscale = 1;
    public static float ecg_xscale = 1;

    private final float adcMax = 1024;         //AD转换器参数
    private final int freSample = 250;         //采样频率
    /**
     * 90000 samples at 250 Hz is 360 seconds.
     */
    private final int MAX_BUF_SIZE = 90000;    //存储数据长度 buffer length 360s
    /**
     * Size of every block that EcgProcessData writes into its output array.
     */
    private final int DEAULT_ALGO_SIZE = 500;  //传入算法库单位 (默认值)(2S)

    /**
     * Only accessEcgDataByAlgo sets this; while it is 0, fillEcgDisplayData returns false without
     * copying.
     */
    private int maxDataSize = 0;               //读取的最大数据长度
    private boolean isByteFormat = false;

    private int ecgCursor = 0;                //动态显示时显示光标
    private EcgDataSet ecgDataSet;             //算法打包参数

    private boolean bPlaying = false;           //播放状态
    private Timer mTimer = null;
    private TimerTask mTaskPlay = null;

    private static final int ITEM1 = Menu.FIRST + 1;
    private static final int ITEM2 = Menu.FIRST + 2;
    private static final int ITEM3 = Menu.FIRST + 3;
    private static final int ITEM4 = Menu.FIRST + 4;

    /**
     * Taken from p_dataStartIndex[0] whenever the library returns a block; refreshUI shows it
     * unless it equals 0xFF.
     */
    private int mHeartBeat = 0;         //算法:波形检测和心率统计返回的属性
    private EcgGraphicView ecgGraphic;


    private int ecgBufferOffset = 0;             //算法波形缓冲偏移指针
    private int ecgFileLength = 0;               //波形文件长度

    private int fileDataOffset=0;          //文件数据读取偏移位置

    /**
     * Loads the native library before any EcgNative call. A missing library raises
     * UnsatisfiedLinkError, which is an Error and not an Exception, so only the Throwable branch
     * catches it; the class still loads, and native calls fail later instead.
     */
    static
    {
        try
        {
            System.loadLibrary("ecgalgo");
        }
        catch(Exception e)
        {
            Log.e("test", "error");
        }
        catch(Throwable e)
        {
            Log.e("test", "err");
        }
    }
    private final boolean newVersion=true;

    public EcgGraphicActivity(){
        super();
    }

    /**
     * 界面动态显示波形刷新页面
     **/
    public Handler handler; //各种状态信息msg
    private Runnable algoRuntask;
    private Button playerBtn;
    /**
     * Set by onStop and cleared by onStart; both the task and the handler check it, so a stop ends
     * the chain at whichever of the two runs next.
     */
    private boolean stopFlag=false;

    /**
     * The arrays and ecgDataSet must exist before initAllBuffer, which fills displayData and
     * writes ecgDataSet fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pridalor_activity_ecggraphic);
        ecgGraphic = ( EcgGraphicView) this.findViewById(R.id.ecg_graphic_View);
        tv =( TextView) this.findViewById(R.id.text_ecg_val_1);

        //分配波形図缓冲:
        ecgData = new short[MAX_BUF_SIZE];
        displayData = new short[displayLength];

        //分配算法库数据打包缓冲储存数据:
        ecgDataSet = new EcgDataSet();

        //设置默认值(初始化各种参数):
        initAllBuffer();

        // Created on the main thread, so handleMessage runs there. algoRuntask is posted through
        // this same handler, so the file reads and native calls also run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        refreshUI();
                        // Each step therefore begins 500 ms after the previous redraw, while it
                        // moves the window by 250 samples.
                        if(!stopFlag)
                            handler.postDelayed(algoRuntask, 500);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };



        algoRuntask = new Runnable() {
            @Override
            public void run() {

                if(stopFlag==false){
                    //调用算法:
                    if(accessOneSecondEcgDataByAlgo()){
                        moveEcgDisplayDataOfOneSecond();
                    }else{
                        if (ecgDataSet.isEndOfFile) {
                            bPlaying = !bPlaying;
                            playerBtn.setBackgroundResource(R.drawable.btn_play_selected);
                            initAllBuffer();
                        }
                    }

                    // When paused, no message is sent, so the handler reposts nothing and the loop
                    // ends after this step.
                    if (bPlaying)
                        sendAmessage(1);
                }

            }
        };

        //播放控制:播放and暂停
        playerBtn = (Button)findViewById(R.id.btn_play);
        playerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bPlaying)
                    playerBtn.setBackgroundResource(R.drawable.btn_play_selected);
                else {
                    playerBtn.setBackgroundResource(R.drawable.btn_pause_selected);
                    // Starts the loop only when going from paused to playing; the flag flips after
                    // this check. A step still queued from before the pause is dropped, so one loop runs.
                    handler.removeCallbacks(algoRuntask);
                    handler.postDelayed(algoRuntask,100);
                }

                bPlaying = !bPlaying;
            }

        });

        // The last recording, as EcgActivityWatch and BreathingAct hand it to ReportAll_Activity
        ecgOrgFilename = ReportAll_Activity.EcgDataFile;
        // finish() does not return from onCreate; it is the last statement here, so nothing
        // further runs.
        if (ecgOrgFilename == null || !new File(ecgOrgFilename).isFile()) {
            Toast.makeText(this, R.string.str_ecg_file_not_exist, Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Queues the refresh so it runs after the current task returns, not inside it.
     */
    private void sendAmessage(int num) {
        Message message = new Message();
        message.what = num;
        handler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        if (null != mTaskPlay) {
            mTaskPlay.cancel();
            mTaskPlay = null;
        }

        displayData = null;
        ecgData = null;

        ecgGraphic.x = null;
        ecgGraphic.y = null;
        super.onDestroy();
    }

    /**
     * 更新修改坐标x,y的值
     */
    private void updateGraphic() {
        // Converts samples to screen coordinates. y = 192 - 1920*v/8192, so v = 0 sits at y 192,
        // the bottom of the ruler in EcgGraphicView, and v = 273 rises about 64 px, the ruler's
        // height. x = i*160/250 = 0.64*i, so 250 samples, one second, span 160 px, five 32 px grid
        // squares; point 2999 lands at 1919.36 px.
        float tmp;

        for (int i = 0; i < displayLength; i++) {
            // drawbuffer new coordinate
            tmp = displayData[i];
            ecg_yscale=1;
            ecg_xscale = 1;
            tmp = ecg_yscale * tmp ;

            tmp =  192 * 10 * tmp / 8192;
            tmp = 192 - tmp;
            ecgGraphic.y[i] = tmp;                       //垂直坐标
            ecgGraphic.x[i] = i*32*5*ecg_xscale/freSample;     //水平坐标
        }

    }

    /**
     * postInvalidate makes EcgGraphicView rebuild its path from the x and y arrays just written.
     */
    public void refreshUI() {
        updateGraphic();
        if (mHeartBeat != 0xFF)
            tv.setText(Integer.toString(mHeartBeat));
        ecgGraphic.postInvalidate();
    }


    /**
     * 加载算法库、接收数据打包 添加及返回算法处理的波形数据和心率信息
     * @param dataOffset 数据块偏移
     */
    public void accessEcgDataByAlgo(int dataOffset)  {


        try {
            short []one = new short[100];
            int count=0;
            int ecgIndex = 0;
            short []p_dataStartIndex = new short[2];
            short []ECG_Data_WaveMakeOut = new short[DEAULT_ALGO_SIZE];
            byte []b = new byte[DEAULT_ALGO_SIZE * 2];
            int bytecount = 0;
            long index=0;
            int size = 0;
            int offsetBuf = 0;
            short vala=0,valb=0,val=0;
            // Resets the library's state so that nothing from an earlier run is mixed in.
            EcgNative.EcgIni(50);

            FileInputStream fis = null;
            DataInputStream dis = null;

            FileOutputStream fos = null;
            DataOutputStream dos = null;
            File orgPath=null;
            File des=null;

            orgPath = new File(ecgOrgFilename);
            fis =  new FileInputStream(orgPath);
            dis =  new DataInputStream(fis);

            des = new File("/storage/sdcard0/3.txt");
            fos =  new FileOutputStream(des);
            dos =  new DataOutputStream(fos);

            index=dataOffset*MAX_BUF_SIZE;
            // The remaining byte count of a freshly opened stream; it is halved because each
            // sample is two bytes.
            ecgLength=dis.available();
            if(isByteFormat == false)
                ecgLength/=2;
            if(ecgLength> MAX_BUF_SIZE)
                ecgLength= MAX_BUF_SIZE;

            maxDataSize = ecgLength;

            while(offsetBuf < maxDataSize){
                // Chunks of 500 until the last one; for 1200 samples the sizes are 500, 500 and
                // then 200.
                if(offsetBuf + DEAULT_ALGO_SIZE < maxDataSize) {
                    size = DEAULT_ALGO_SIZE;
                }else
                    size = ecgLength - offsetBuf;

                dis.read(b, 0, size*2);
                bytecount = 0;
                for (int i = 0; i < size; i++) {

                    vala=0;
                    valb=0;
                    val=0;
                    if(isByteFormat == false) {
                        valb = (short) (b[bytecount++] & 0x00ff);
                    }

                    vala =  (short)(b[bytecount++] & 0x00ff);

                    val = (short) (valb * 256 + vala);
                    System.out.println("b="+valb+"  a="+vala+"  ecgVal="+val);

                    EcgNative.EcgInserData(val);

                    // A return of 1 means a full 500-sample block is ready; each value is divided
                    // by 6 on the way into ecgData.
                    int ret = EcgNative.EcgProcessData(ECG_Data_WaveMakeOut, p_dataStartIndex);
                    if (ret == 1) {
                        for(int j=0; j < DEAULT_ALGO_SIZE; j ++){
                            ecgData[ecgIndex++] = (short)(ECG_Data_WaveMakeOut[j] / 6);
                        }
                        one[count]=p_dataStartIndex[0];
                        count++;
                    }
                }


                offsetBuf += size;
            }
            dis.close();
            fis.close();

            dos.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {
            e.printStackTrace();

        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取波形文件的数据长度
     */
    public void getEcgDataFileLength() {
        // Sample count equals bytes / charBytes, so a 180000-byte file gives 90000.
        byte charBytes = 1;
        try {
            if(isByteFormat == false)
                charBytes = 2;

            File orgPath = new File(ecgOrgFilename);
            FileInputStream fis = new FileInputStream(orgPath);
            DataInputStream dis = new DataInputStream(fis);
            ecgFileLength = dis.available() / charBytes;
            dis.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件读取一秒数据送入算法库, 算法返回波形后存入波形缓冲
     * @return 是否得到算法处理的波形
     */
    public boolean accessOneSecondEcgDataByAlgo() {
        // Reads from ecgDataSet.dataOffset, counted in samples. With charBytes 2, a 1000-byte file
        // holds 500 samples; at offset 400, 400+250 > 500, so size = (500-400)*2 = 200 bytes, read
        // from byte 800.
        byte charBytes = 1;
        int dataOffset = ecgDataSet.dataOffset;
        boolean isValidEcgData = false;
        if(isByteFormat == false)
            charBytes = 2;

        try {
            RandomAccessFile randomFile = new RandomAccessFile(ecgOrgFilename, "r");
            ecgLength = (int) (randomFile.length() / charBytes);
            // Past the end of the file: the end-of-file flag is set and false is returned, which
            // makes algoRuntask rewind.
            if (dataOffset >= ecgLength) {
                randomFile.close();
                ecgDataSet.isEndOfFile = true;
                return isValidEcgData;
            }

            short []p_dataStartIndex = new short[2];
            short []ECG_Data_WaveMakeOut = new short[DEAULT_ALGO_SIZE];
            byte []b = new byte[charBytes * freSample];
            int size;
            if (dataOffset + freSample > ecgLength)
                size = (ecgLength - dataOffset) * charBytes;
            else
                size = charBytes * freSample;

            randomFile.seek(dataOffset * charBytes);
            randomFile.read(b, 0, size);

            // 已送入算法库的字节数
            int bytecount = 0;
            // Feeds one byte at a time and stops at the first finished block, so each call adds at
            // most 500 samples to ecgData.
            while (bytecount < size) {
                byte temp = EcgNative.decode_raw(b[bytecount++]);
                // The decoded byte is masked to 0..255 and multiplied by 8, giving 0..2040.
                EcgNative.EcgInserData((short) ((temp & 0xff) << 3));
                int ret = EcgNative.EcgProcessData(ECG_Data_WaveMakeOut, p_dataStartIndex);
                if (ret == 1) {
                    for(int j=0; j < DEAULT_ALGO_SIZE; j ++){
                        ecgData[ecgBufferOffset++] = (short)(ECG_Data_WaveMakeOut[j] / 6);

                        if (ecgBufferOffset >= MAX_BUF_SIZE) {
                            ecgBufferOffset = 0;
                        }
                    }
                    isValidEcgData = true;
                    mHeartBeat = p_dataStartIndex[0];
                    break;
                }
            }
            randomFile.close();

            // The offset advances by the bytes actually fed, halved. A block after 301 bytes moves
            // it by 150, so the next seek starts on byte 300 again.
            dataOffset += bytecount / charBytes;
            ecgDataSet.dataOffset = dataOffset;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isValidEcgData;
    }

    /**
     * 按光标从波形缓冲填充显示数据
     * @param size 光标移动长度
     * @param direct 1:向前移动  2:原位置刷新
     */
    public boolean fillEcgDisplayData(int size, int direct) {
        // Copies 3000 samples starting at ecgCursor. direct 1 first moves the cursor forward,
        // clamped so a full window still fits; direct 2 re-copies in place. For example, with
        // maxDataSize 5000, cursor 1500 and size 1000, the cursor goes to 2500, and then to 2000
        // because 2500+3000 exceeds 5000. Returns false if size exceeds 3000 or the cursor has
        // reached maxDataSize.
        boolean filled = false;
        if (size <= displayLength && ecgCursor < maxDataSize) {
            if (direct == 1) {
                int step = ecgCursor + size > maxDataSize ? maxDataSize - ecgCursor : size;
                ecgCursor += step;
                if (ecgCursor + displayLength > maxDataSize)
                    ecgCursor = maxDataSize - displayLength;
                for (int i = 0; i < displayLength; i++) {
                    displayData[i] = ecgData[ecgCursor + i];
                }
            } else if (direct == 1) {
                if (ecgCursor - size < 0)
                    ecgCursor = 0;
                else
                    ecgCursor -= size;
                if (ecgCursor + displayLength > maxDataSize)
                    ecgCursor = maxDataSize - displayLength;
                for (int i = 0; i < displayLength; i++) {
                    displayData[i] = ecgData[ecgCursor + i];
                }
            } else if (direct == 2) {
                for (int i = 0; i < displayLength; i++) {
                    displayData[i] = ecgData[ecgCursor + i];
                }
            }
            filled = true;
        }
        return filled;
    }

    /**
     * 显示数据左移一秒, 末尾补充波形缓冲中的新数据
     */
    public boolean moveEcgDisplayDataOfOneSecond() {
        // Shifts the last 2750 samples down by 250, then fills indices 2750..2999 from ecgData.
        // From cursor 89900 it reads 89900..89999 and then 0..149, leaving the cursor at 150.
        int i;
        for (i = freSample; i < displayLength; i++) {
            displayData[i - freSample] = displayData[i];
        }
        for (i = displayLength - freSample; i < displayLength; i++) {
            displayData[i] = ecgData[ecgCursor++];
            if (ecgCursor >= MAX_BUF_SIZE) {
                ecgCursor = 0;
            }
        }
        return true;
    }

    /**
     * For a two-byte target, i 0 shifts by 8 and i 1 shifts by 0, so the order is high byte first:
     * 0x012C gives {0x01, 0x2C}.
     */
    public void shortToByteArray(short s, byte[] targets) {
        for (int i = 0; i < 2; i++) {
            int offset = (targets.length - 1 - i) * 8;
            targets[i] = (byte) (s >>> offset & 0xff);
        }
    }

    /**
     * Low byte first. Masking b[0] stops sign extension, so {0x2C, 0x01} gives 300.
     */
    public short getShort(byte[] b) {
        return (short) (b[1] << 8 | b[0] & 0xff);
    }

    /**
     * 算法库读取状态
     */
    class EcgDataSet {
        public boolean isEndOfFile = false; //算法库读取文件完毕
        public int dataOffset;              //算法库读取文件数据偏移
    }

    /**
     * Resets the read and write positions and display, and re-initialises the native algorithm so no
     * earlier samples carry over into the next run.
     */
    public void initAllBuffer() {
        ecgCursor = 0;
        ecgBufferOffset = 0;
        ecgDataSet.isEndOfFile = false;
        ecgDataSet.dataOffset = 0;
        Arrays.fill(displayData, (short) 0);
        EcgNative.EcgIni(50);
    }

    /**
     * Paired with onResume, so the screen-on lock is held only while the activity is in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        releaseWakeLock();
    }

  //////////wake lock///////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();

        acquireWakeLock();
    }

    /**
     * Null whenever no lock is held; releaseWakeLock resets it to null, so the next acquire builds
     * a fresh one.
     */
    @SuppressWarnings("deprecation")
    private PowerManager.WakeLock mWakeLock = null;
    @Override

    protected void onStop() {
       // Stopping the activity ends the refresh loop at its next step; onStart lets it run again.
       stopFlag=true;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopFlag = false;
        // Playback that onStop ended goes on where it stopped.
        if (bPlaying) {
            // Removes a step that may still be queued from before the stop, so that only one loop
            // runs.
            handler.removeCallbacks(algoRuntask);
            handler.postDelayed(algoRuntask, 100);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // The null check keeps a repeated onResume from acquiring a second lock; the lock's tag is
        // the class's canonical name.
        if (null == mWakeLock) {
            // keep the screen fully on while the wave is shown
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
                    .getCanonicalName());
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }

    // called from onPause()
    private void releaseWakeLock() {
        // Releasing a lock that is not held throws, so release only runs when isHeld() is true.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

}

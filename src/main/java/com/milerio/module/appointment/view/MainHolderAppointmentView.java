/*
 * Builds a scrolling detail page for one offline event: a header, a separator with the enrolment
 * count, one cell per enrolment and a bottom block, all filled by setFetchList from the entity
 * passed in. The scroll position is compared with the separator's reported top to show or hide a
 * pinned copy of that separator. Lesson taps in the header and the share-window actions go to
 * JavaScript through the device event emitter. Saving a long screenshot runs as a chain of handler
 * messages that share mDummy, mCommonBottomView and the emitter, and it needs showWindow to have
 * been called first so that mWindow exists.
 */
package com.milerio.module.appointment.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milerio.R;
import com.milerio.module.appointment.comps.MainHolderBottomView;
import com.milerio.module.appointment.comps.MainHolderCellView;
import com.milerio.module.appointment.comps.MyScrollView;
import com.milerio.module.appointment.comps.OfflineMainHeaderView;
import com.milerio.module.appointment.comps.Spearager2View;
import com.milerio.module.convert.DateConvert;
import com.milerio.module.entity.MainHolderAppointmentDetailEntity;
import com.milerio.module.entity.UserAppointmentDetailEntity;
import com.milerio.module.listener.OnOfflineClickListener;
import com.milerio.module.listener.OnSperateTopListener;
import com.milerio.module.utils.ScreenShotUtils;
import com.milerio.module.widget.SharePopWindow;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;

public class MainHolderAppointmentView extends LinearLayout {

  private Context mContext;
  private Activity mActivity;
  private DeviceEventManagerModule.RCTDeviceEventEmitter m_eventEmitter;
  private MyScrollView mScContainer;
  private LinearLayout mLLContainer;
  private ImageView mDummy;
  private RelativeLayout mFlContainer;
  private MainHolderBottomView mBottom,mCommonBottomView;
  private OfflineMainHeaderView mHeaderView;
  private Spearager2View mSpearaterView;
  private Spearager2View mFixedSpearate;
  private View mLine;
  private MainHolderAppointmentDetailEntity mData;
  private SharePopWindow mWindow;
  private ArrayList<MainHolderAppointmentDetailEntity.EnrollDetail> enrollDetails;
  /**
   * Scroll offset at which the pinned separator appears. It stays 0 until the in-list separator
   * reports its top, so until then any scroll position shows the pinned copy.
   */
  private int mSperateTop = 0;
  private UserAppointmentDetailEntity.OfflineInfo offline;
  private String _id = "";
  /**
   * Created with the view, so this Handler binds to the constructing thread's looper; the save
   * thread posts its result back through it before any view is touched.
   */
  private MessageHandler mHandler = new MessageHandler();

  public MainHolderAppointmentView(Context context, Activity activity, DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter) {
    super(context);
    mContext = context;
    mActivity = activity;
    m_eventEmitter = eventEmitter;
    // init looks up ids in this inflated layout, so inflation must come first.
    inflate(context, R.layout.layout_appointment_mainholder ,this);
    init();
  }

  private void init () {
    mScContainer = (MyScrollView) findViewById(R.id.sv_container);
    mLLContainer = (LinearLayout) findViewById(R.id.ll_container);
    mFlContainer = (RelativeLayout) findViewById(R.id.fl_container);
    mDummy = (ImageView) findViewById(R.id.iv_dummy);
    mBottom = (MainHolderBottomView) findViewById(R.id.bottom);
    // A second separator is added to the non-scrolling container so it can stay at the top while
    // the list scrolls; its line is shown, and it starts hidden.
    mFixedSpearate = new Spearager2View(mContext,null);
    mFlContainer.addView(mFixedSpearate);
    mLine = mFixedSpearate.findViewById(R.id.v_line);
    mLine.setVisibility(View.VISIBLE);
    mFixedSpearate.setVisibility(View.GONE);
    // Pin the separator at the top once the scroll passes its position
    mScContainer.setOnScrollListener(new MyScrollView.OnScrollListener() {
      @Override
      public void onScroll(int scrollY) {
        // Example: with mSperateTop at 300, scrollY 299 keeps the pinned copy hidden and scrollY
        // 300 shows it.
        if (scrollY >= mSperateTop){
          mFixedSpearate.setVisibility(View.VISIBLE);
        }else {
          mFixedSpearate.setVisibility(View.GONE);
        }
      }
    });

    mHeaderView = new OfflineMainHeaderView(mContext);
    mHeaderView.setOnLessonClickListener(new OnOfflineClickListener() {
      @Override
      public void onLessonClick(int id) {
        WritableMap map = Arguments.createMap();
        map.putInt("id",id);
        // Sends the tapped lesson id to JavaScript as a TRANSFORM_OFFLINE_DETAIL event.
        m_eventEmitter.emit("TRANSFORM_OFFLINE_DETAIL",map);
      }
    });
    // The in-list separator reports its top offset through this callback, and the scroll listener
    // compares against that value.
    mSpearaterView = new Spearager2View(mContext, new OnSperateTopListener() {
      @Override
      public void setSperateTop(int top) {
        mSperateTop = top;
      }
    });
    // The header and the separator become children 0 and 1; setFetchList removes only from index 2
    // on, so this order must be kept.
    mLLContainer.addView(mHeaderView);
    mLLContainer.addView(mSpearaterView);
  }

  public void setFetchList(MainHolderAppointmentDetailEntity entity) {
    // If any required part is missing, the method returns before changing anything, so the data
    // shown last stays on screen.
    if (entity == null || entity.getEnrollDetail() == null|| entity.getOfflineInfo()==null) return;
    mData = entity;
    offline = entity.getOfflineInfo();

    enrollDetails = entity.getEnrollDetail();

    // Both copies of the separator show the same enrolment count.
    mSpearaterView.setNum(enrollDetails.size());
    mFixedSpearate.setNum(enrollDetails.size());

    mHeaderView.setData(offline);

    mBottom.setData(entity);

    // Each call replaces the cells and bottom view of the call before; the header and separator
    // stay.
    mLLContainer.removeViews(2, mLLContainer.getChildCount() - 2);
    // Example: 3 enrolments give the header, the separator, three cells and the bottom view, six
    // children in all; the next call removes the last four.
    for (int i = 0 ; i < enrollDetails.size() ; i++) {
      MainHolderCellView cellView = new MainHolderCellView(mContext, enrollDetails.get(i),m_eventEmitter,offline.getId());
      mLLContainer.addView(cellView);
    }
    // An extra bottom block is kept hidden at the end of the list; the download action shows it
    // only while the screenshot is taken.
    mCommonBottomView = new MainHolderBottomView(mContext);
    mCommonBottomView.setData(mData);
    mCommonBottomView.setVisibility(View.GONE);
    mLLContainer.addView(mCommonBottomView);
  }

  /**
   * Handles taps in the share window. Both branches call mWindow.preDismiss, so the window built
   * in showWindow must exist.
   */
  private View.OnClickListener itemsOnClick = new View.OnClickListener() {
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ll_we_chat:
          if(offline==null) return;;
          WritableMap map = Arguments.createMap();

          // The share path ends with the id set through set_Id.
          map.putString("url","PgOffLlineMainHolderEnrollDetail/"+_id);

          map.putString("title","示例线下课参课详情");

          // The description joins the title, the date range from DateConvert and the city name,
          // using an empty city when there is no address.
          String dd = "课程名:"+offline.getTitle()+" 举办时间:"+ DateConvert.transFormDate(offline.getStart_time(),offline.getEnd_time())+" 举办地点:"+(offline.getAddress() != null ? offline.getAddress().getCityname() : "");

          map.putString("description",dd);
          m_eventEmitter.emit("SHARE",map);
          mWindow.preDismiss();
          break;
        case R.id.ll_download:
          if(offline==null) return;
          WritableMap map_ = Arguments.createMap();
          map_.putString("type","loading_start");
          m_eventEmitter.emit("DIALOG_EVENT",map_);
          // Puts a still image of the current view into mDummy, then reveals the extra bottom
          // block so that it is part of the scroll view capture.
          mDummy.setVisibility(View.VISIBLE);
          mDummy.setImageBitmap(ScreenShotUtils.getNormalView(MainHolderAppointmentView.this));
          mCommonBottomView.setVisibility(View.VISIBLE);
          // Capture starts as message 0 half a second later, after the bottom block has been made
          // visible.
          mHandler.sendEmptyMessageDelayed(0,500);
          mWindow.preDismiss();
          break;
        default:
          break;
      }
    }
  };

  public void showWindow() {
    mWindow = new SharePopWindow(mActivity,itemsOnClick);
    mWindow.showAtLocation(mHeaderView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
  }

  public void set_Id(String id) {
    this._id = id;
  }

  // 0: capture and save the screenshot, 1: save finished, 2: hide the placeholder and end loading
  private class MessageHandler extends Handler{

    @Override
    public void handleMessage(Message msg) {
      // Message flow: the download click sends 0; case 0 starts a save thread that sends 1 with
      // the path; case 1 sends 2 after 500 ms.
      switch (msg.what){
        case 0:
          // The bitmap is drawn from the scroll view at the height that getScrollViewHeight
          // returns, not at the view's on-screen height.
          int scrollViewHeight = ScreenShotUtils.getScrollViewHeight(mScContainer, "#F4F4F4");
          final Bitmap bmp = ScreenShotUtils.getBitmapByView(mScContainer, scrollViewHeight);
          // Saving to the gallery runs off the handler thread, and the result comes back as
          // message 1 with the path in obj.
          new Thread(new Runnable() {
            @Override
            public void run() {
              String dd = ScreenShotUtils.saveImageToGallery(mActivity,bmp,true);
              Message msg = new Message();
              msg.what = 1;
              msg.obj = dd;
              mHandler.sendMessage(msg);
            }
          }).start();

          break;
        case 1:
          String path = (String) msg.obj;
          // A null or empty path counts as failure. Both outcomes hide the bottom block and
          // schedule message 2; only the toast differs.
          boolean isFail = TextUtils.isEmpty(path);
          if (isFail){
            mCommonBottomView.setVisibility(View.GONE);
            mHandler.sendEmptyMessageDelayed(2,500);
            Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
          }
          mCommonBottomView.setVisibility(View.GONE);
          mHandler.sendEmptyMessageDelayed(2,500);
          Toast.makeText(mActivity, path, Toast.LENGTH_SHORT).show();
          break;
        case 2:
          // Removes the still image and ends the loading dialog that the download action opened.
          mDummy.setVisibility(View.GONE);
          WritableMap map = Arguments.createMap();
          map.putString("type","loading_end");
          m_eventEmitter.emit("DIALOG_EVENT",map);
          break;
      }
    }
  }

  // Re-measures and lays out the view with its current size
  private final Runnable measureAndLayout = new Runnable() {
    @Override
    public void run() {
      // Measures with the current width and height as exact sizes, then lays out at the current
      // bounds.
      measure(
          MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
      layout(getLeft(), getTop(), getRight(), getBottom());

    }
  };

  @Override
  public void requestLayout() {
    super.requestLayout();
    // Besides the normal request, posts measureAndLayout to the view's message queue, so a full
    // measure and layout pass runs with the current bounds.
    post(measureAndLayout);
  }
}

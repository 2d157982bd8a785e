/*
 * Shows the records of one course part as a scrollable list of panels, and for the selected record
 * lets the user play the model audio, record and score their own reading, and replay that
 * recording. onCreate reads the part from the intent and builds one panel per record through
 * showRecord. It attaches a play/record/replay toolbar to the first panel, and tapping another
 * panel moves the toolbar there via switchCurRecord. A single mActionState value, changed both
 * directly and through messages on WorkHandler, decides what each toolbar tap starts or cancels;
 * cancelAllAction runs before any new action so the old media, recording and queued messages stop.
 * Evaluation callbacks update the toolbar and show the score, while the bottom buttons open
 * challenge, ranking, PK and stats screens, or accept and give up a PK in warm-up mode.
 */
package cn.com.tordavia.joyenglish.ui.exercise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.StatsHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalCallback;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;
import cn.com.tordavia.joyenglish.core.eval.EvalContext;
import cn.com.tordavia.joyenglish.core.eval.EvalContextFactory;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalRecordContext;
import cn.com.tordavia.joyenglish.core.eval.EvalResult;
import cn.com.tordavia.joyenglish.core.eval.RecordEvalController;
import cn.com.tordavia.joyenglish.core.meida.MediaPlayerController;
import cn.com.tordavia.joyenglish.core.pk.task.AcceptPkTask;
import cn.com.tordavia.joyenglish.core.pk.task.GiveUpPkTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.PartyEntity;
import cn.com.tordavia.joyenglish.entity.common.eval.RecordEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.challenge.ChallengeActivity;
import cn.com.tordavia.joyenglish.ui.challenge.ChallengeRankListActivity;
import cn.com.tordavia.joyenglish.ui.challenge.SelectPkOpponentActivity;
import cn.com.tordavia.joyenglish.ui.pk.PKActivity;
import cn.com.tordavia.joyenglish.ui.vip.NotVIPDialog;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.SpfUtils;
import cn.com.tordavia.joyenglish.utils.StringUtils;
import cn.com.tordavia.joyenglish.widget.ImageProgressButton;

import java.io.File;
import java.util.Date;

/**
 * 单词、课文、句子、会话训练公共基类
 */
public abstract class BaseExerciseActivity extends BaseActivity implements
		EvalCallback, OnClickListener, TaskProcessListener {

	/**
	 * Request code for both the challenge screen and the PK screen opened after an accepted PK;
	 * onActivityResult here does not check it.
	 */
	public static int REQUEST_CODE_EVALALL = 100;

	/**
	 * Must stay equal to the literal 1 that WorkHandler switches on, otherwise setActionState
	 * messages are ignored.
	 */
	protected static int MSG_UPDATE_ACTION_STATE = 1;

	/**
	 * Current toolbar action, where free means nothing is running. cancelAllAction and the
	 * evaluation callbacks write it directly, but setActionState changes it only once the handler
	 * processes the posted message.
	 */
	protected ACTION_STATE mActionState;

	protected TextView mTxtTitle;
	protected ScrollView mTrainScrollView;
	protected LinearLayout mRecordListLayout;

	protected View mBtnPlayAll;
	protected View mBtnEvalAll;
	protected View mBtnRankList;
	protected View mBtnPk;
	private View mBtnStats;
	protected View mBtnBack;

	/**
	 * These toolbar-related views always point at the panel that currently holds the toolbar;
	 * attachCurRecordToolbar reassigns them each time the toolbar moves.
	 */
	protected TextView mCurTxtName;
	protected TextView mCurTxtSymbolCorrect;
	protected TextView mCurTxtCounter;
	protected ImageView mCurImgRank;
	protected ImageProgressButton mProgressButtonPlay;
	protected ImageProgressButton mProgressButtonRecord;
	protected ImageProgressButton mProgressButtonReplay;

	protected Typeface mCustomFont;
	protected LayoutInflater mLayoutInflater;
	/**
	 * The selected record panel. Its tag holds the EvalRecordContext, and its last child is the
	 * inflated toolbar, which switchCurRecord relies on when removing it.
	 */
	protected LinearLayout mCurActiveRecordPanel;

	protected String mAudioFileDir;
	protected String mCourseFileDir;

	protected Handler mHandler;

	protected MediaPlayerController mMediaPlayerController;

	protected PartyEntity mPart;

	/**
	 * True when the first record's sound name contains "mp4" at a position after the start; only
	 * the first record is checked.
	 */
	protected boolean isVideo;

	protected enum ACTION_STATE {
		free, playing, replaying, recording, evaling;
	}

	private boolean warmUp; // 是否热身挑战
	private View giveupPkLayout; // 放弃挑战的按钮的布局
	private TextView evalBtnText; // 挑战按钮的文字
	private ImageView iv_guide, iv_guide_teacher; // 学生 、老师的 引导图：用来记录是否显示过了
	// 首次引导图

	private boolean passFlag;// this unit has passed.

	/**
	 * 消息回调
	 */
	private static class WorkHandler extends Handler {
		private BaseExerciseActivity me;

		public WorkHandler(BaseExerciseActivity me) {
			this.me = me;
		}

		@Override
		public void handleMessage(Message msg) {
			// The handler is created in onCreate, so it runs on that thread's looper and every
			// view change below happens there.
			switch (msg.what) {
			case 1:// 设置状态
				// State change posted by setActionState; it also re-enables the record button that
				// beginOrStopRecord disabled.
				me.mActionState = (ACTION_STATE) msg.obj;
				me.mProgressButtonRecord.setEnabled(true);
				break;
			case EvalConstants.MSG_EXCEPTION:// 错误处理
				AppException e = (AppException) msg.obj;
				e.makeToast(me);
				break;
			case EvalConstants.MSG_MEDIA_PLAYING:// 在播放的进度处理
				int total = msg.arg1;
				int finished = msg.arg2;
				// Example: arg1 = 1000 and arg2 = 400 give (1000 - 400) / 1000 * 100 = 60;
				// anything above 95 is shown as 100 so the ring reads complete near the end.
				int progress = (int) (100.0 * ((float) (total - finished) / total));// 计算播放百分比
				if (progress > 95) {
					progress = 100;
				}
				// Progress goes to the play button only while playing; in every other state,
				// replaying included, it goes to the replay button.
				if (me.mActionState == ACTION_STATE.playing) {// 改变播放按钮的百分比（这里你可以看到播放按钮原视百分圆）
					me.mProgressButtonPlay.setProgress(progress);
				} else {// 回放播放百分比
					me.mProgressButtonReplay.setProgress(progress);
				}
				break;
			case EvalConstants.MSG_MEDIA_FINISHED:// 播放结束
				if (me.mActionState == ACTION_STATE.playing) {// 在播放的情况下
					me.mProgressButtonPlay.setProgress(0);
					me.mProgressButtonPlay
							.setImageResource(R.drawable.selector_record_tool_play);// 设置播放按钮的图片
				} else {// 在回放的情况下
					me.mProgressButtonReplay.setProgress(0);
					me.mProgressButtonReplay
							.setImageResource(R.drawable.selector_record_tool_replay);// 设置回放按钮的图片
				}
				// The state returns to free directly here, not through setActionState, so it takes
				// effect at once.
				me.mActionState = ACTION_STATE.free;// 设置状态是没有按钮点的情况下
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/* 训练界面初始化 */
	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);

		// Everything below depends on the part, so when the extra is missing only a toast is shown
		// and none of the views, the handler or the media controller are set up.
		mPart = (PartyEntity) getIntent().getSerializableExtra("part");// 读数据
		if (mPart == null) {
			Toast.makeText(this, "界面初始化失败，缺少part参数", Toast.LENGTH_SHORT).show();
		} else {
			// Warm-up mode turns the evaluate button into a start-PK button, hides ranking and PK,
			// and shows the give-up button instead.
			warmUp = super.getIntent().getExtras().getBoolean("warmUp", false);
			passFlag = super.getIntent().getExtras().getBoolean("pass", false);
			mCustomFont = Typeface.createFromAsset(getAssets(),
					"fonts/HUMANPHONE_EXTC.TTF");
			mActionState = ACTION_STATE.free;

			// The media controller reports progress and completion as messages to this handler, so
			// the handler has to exist first.
			mHandler = new WorkHandler(this);
			mMediaPlayerController = new MediaPlayerController(mHandler);
			mMediaPlayerController.init();

			mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mTxtTitle = (TextView) findViewById(R.id.text_activity_menuname);// 标题

			mTrainScrollView = (ScrollView) findViewById(R.id.exercise_item_sv);// 训练滚动
			mRecordListLayout = (LinearLayout) findViewById(R.id.exercise_train_item_list);// 训练布局

			mBtnPlayAll = findViewById(R.id.exercise_button_playAll);// 全部播放按钮
			mBtnPlayAll.setOnClickListener(this);// 按钮监听事件

			mBtnEvalAll = findViewById(R.id.exercise_button_evalAll);// 测评按钮
			mBtnEvalAll.setOnClickListener(this);
			evalBtnText = (TextView) mBtnEvalAll
					.findViewById(R.id.text_exercise_button);

			mBtnRankList = findViewById(R.id.exercise_button_rankList);// 排行榜
			mBtnPk = findViewById(R.id.exercise_button_pk);
			giveupPkLayout = findViewById(R.id.exercise_button_giveuppk);

			// In normal mode the PK button appears only for students and the stats button only for
			// teachers.
			if (!warmUp) { // 非热身时 隐藏退出挑战按钮，显示普通测评
				giveupPkLayout.setVisibility(View.GONE);
				giveupPkLayout.setOnClickListener(null);

				evalBtnText.setText(R.string.eval_normal);

				mBtnRankList.setVisibility(View.VISIBLE);
				mBtnRankList.setOnClickListener(this);

				if (!mApp.getLoginUserEntity().isStudent()) {
					mBtnPk.setVisibility(View.GONE);
					mBtnPk.setOnClickListener(null);
				} else {
					TextView pkBtn = (TextView) mBtnPk
							.findViewById(R.id.text_button_pk);
					// The ordinary PK icon is shown only when the user still has PK attempts and
					// the pass extra was true; otherwise the no-power icon appears, and the button
					// stays clickable either way.
					if (AppContext.getInstance().getLoginUserEntity()
							.pkNumAvaliable() && passFlag) {
						pkBtn.setCompoundDrawablesWithIntrinsicBounds(null,
								super.getResources().getDrawable(
										R.drawable.ic_pk), null, null);
					} else {
						pkBtn.setCompoundDrawablesWithIntrinsicBounds(null,
								super.getResources().getDrawable(
										R.drawable.ic_pk_nopower), null, null);
					}
					mBtnPk.setVisibility(View.VISIBLE);
					mBtnPk.setOnClickListener(this);
				}

				mBtnStats = findViewById(R.id.exercise_button_stats);
				if (mApp.getLoginUserEntity().isTeacher()) {
					mBtnStats.setVisibility(View.VISIBLE);
					mBtnStats.setOnClickListener(this);
				} else {
					mBtnStats.setVisibility(View.GONE);
					mBtnStats.setOnClickListener(null);
				}
			} else { // 热身时显示挑战按钮 隐藏退出挑战按钮
				evalBtnText.setText(R.string.eval_startpk);

				mBtnRankList.setVisibility(View.GONE);
				mBtnRankList.setOnClickListener(null);

				mBtnPk.setVisibility(View.GONE);
				mBtnPk.setOnClickListener(null);

				giveupPkLayout.setVisibility(View.VISIBLE);
				giveupPkLayout.setOnClickListener(this);
			}

			mBtnBack = findViewById(R.id.activity_header_back); // 返回
			mBtnBack.setOnClickListener(this);

			// Both directories come from the unit id; the audio directory is the base for the
			// per-record recording files built in getCurRecordAudioFilePath.
			mCourseFileDir = EvalHelper.getInstance().getCourseFileDirOfUnit(
					mPart.getUnitId());
			mAudioFileDir = EvalHelper.getInstance().getAudioFileDirOfUnit(
					mPart.getUnitId());

			mTxtTitle.setText(getPartTitle());
			// Stores the title under key part_name in the preference file spfname_part_name; any
			// failure is swallowed, and the title is already on screen.
			try {
				SpfUtils.saveString(this, "part_name", getPartTitle(),
						"spfname_part_name");
			} catch (Exception e) {

			}

			String partTypeName = EvalHelper.getInstance().getPartyTypeName(
					mPart.getType());

			String datFileName = String.format("%s_%d.dat", partTypeName,
					mPart.getIndex());
			String datFile = mCourseFileDir + "rec" + File.separator
					+ datFileName;

			// showExercise uses mCourseFileDir, mLayoutInflater and mCustomFont, so it must run
			// after they are set.
			showExercise();

			iv_guide = (ImageView) findViewById(R.id.iv_guide);
			iv_guide_teacher = (ImageView) findViewById(R.id.iv_guide_teacher);
			// The first-use guide image is tracked per user: the flag lives in a preference file
			// named after the user's wxId, and the value "1" means it was already dismissed.
			// Teachers and students use separate keys and images; users who are neither see no
			// guide handling.
			if (mApp.getLoginUserEntity().isTeacher()) {
				String guide_exercise_teacher = SpfUtils.getString(this,
						"guide_exercise_teacher", mApp.getLoginUserEntity()
								.getWxId() + "");
				if ("1".equals(guide_exercise_teacher)) {
					iv_guide_teacher.setVisibility(View.GONE);
					iv_guide_teacher.setOnClickListener(null);
				} else {
					iv_guide_teacher.setVisibility(View.VISIBLE);
					iv_guide_teacher.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							SpfUtils.saveString(BaseExerciseActivity.this,
									"guide_exercise_teacher", "1", mApp
											.getLoginUserEntity().getWxId()
											+ "");
							iv_guide_teacher.setVisibility(View.GONE);
							iv_guide_teacher.setOnClickListener(null);
						}
					});
				}
			} else if (mApp.getLoginUserEntity().isStudent()) {
				String guide_exercise = SpfUtils.getString(this,
						"guide_exercise", mApp.getLoginUserEntity().getWxId()
								+ "");
				if ("1".equals(guide_exercise)) {
					iv_guide.setVisibility(View.GONE);
					iv_guide.setOnClickListener(null);
				} else {
					iv_guide.setVisibility(View.VISIBLE);
					iv_guide.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							iv_guide.setVisibility(View.GONE);
							SpfUtils.saveString(BaseExerciseActivity.this,
									"guide_exercise", "1", mApp
											.getLoginUserEntity().getWxId()
											+ "");
							iv_guide.setOnClickListener(null);
						}
					});
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any running playback or recording and clears its queued messages before the media
		// player and evaluation controller are released.
		cancelAllAction();

		mMediaPlayerController.release();
		RecordEvalController.stopEval();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Record panels are recognised by their EvalRecordContext tag rather than by id, because
		// showRecord resets every panel id to -1. Switching is ignored while evaling, so the
		// toolbar fields that onEvalEnd writes to still belong to the recorded panel.
		if (v.getTag() != null && v.getTag() instanceof EvalRecordContext) {// 切换选中的单词
			if (mActionState != ACTION_STATE.evaling) {
				switchCurRecord(v);
			}
		} else if (v.getId() == R.id.progressBarPlay) {// 播放
			beginPlayOrStop();
		} else if (v.getId() == R.id.progressBarRecord) {// 测评
			beginOrStopRecord();
		} else if (v.getId() == R.id.progressBarReplay) {// 回放
			beginOrStopReplay();
		} else if (v.getId() == R.id.activity_header_back) {// 返回
			finish();
		} else if (v.getId() == R.id.exercise_button_playAll) { // 全部播放
			beginPlayAll();
		} else if (v.getId() == R.id.exercise_button_evalAll) { // 全部评测 挑战
			// In warm-up mode the same button accepts the PK whose id came in the pkId extra; a
			// successful result is handled in onSuccess.
			if (!warmUp) {
				beginChallenge();
			} else {
				new AcceptPkTask(this, mPart).execute(super.getIntent()
						.getExtras().getInt("pkId"));
			}
		} else if (v.getId() == R.id.exercise_button_rankList) { // 排行榜
			openRankList();
		} else if (v.getId() == R.id.exercise_button_giveuppk) { // 退出挑战
			PkHelper.showGiveupAlert(BaseExerciseActivity.this);
		} else if (v.getId() == R.id.exercise_button_pk) { // PK擂台
			// With VIP flag 1, only VIP users may start a PK, and others get NotVIPDialog with
			// type 2. With flag 2 everyone may start one. Any other flag value makes the button do
			// nothing.
			if (ConfigHelper.getVipFlag() == 1) { // 有vip
				if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null
						&& AppContext.getInstance().getLoginUserEntity()
								.getVipFlag()) { // vip会员
					beginPk();
				} else { // 非vip 用户
					Intent i = new Intent(BaseExerciseActivity.this,
							NotVIPDialog.class);
					i.putExtra("type", 2);
					startActivity(i);
				}
			} else if (ConfigHelper.getVipFlag() == 2) { // 没有vip vip和非vip的操作统一按照 最宽泛的逻辑来处理
				beginPk();
			}
		} else if (v.getId() == R.id.exercise_button_stats) {
			StatsHelper.click2PartStats(this, mPart);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code OK with request code 71 starts GiveUpPkTask for the current pkId behind a
		// loading dialog; every other result goes to the base class.
		if (resultCode == RESULT_OK && requestCode == 71) { // 退出挑战
			super.showLoadingDialog();
			new GiveUpPkTask(this, true, true).execute(super.getIntent()
					.getExtras().getInt("pkId"));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 播放或停止当前记录
	 */
	private void beginPlayOrStop() {
		// Tapping play while playing stops playback. In any other state the running action is
		// cancelled first, so only one of play, record or replay runs at a time.
		if (mActionState != ACTION_STATE.playing) {// 只处理在没有播放时允许点击
			if (mActionState != ACTION_STATE.free) {
				cancelAllAction();// 取消所有动作
			}

			RecordEntity record = getCurRecord();// 获取当前单词信息

			try {
				// The playing message is queued before play is called. If play returns false or
				// throws, a second message sets free, and since the handler processes messages in
				// order the state ends as free.
				setActionState(ACTION_STATE.playing);// 设置状态为播放
				if (play(record)) { // 播放
					mProgressButtonPlay
							.setImageResource(R.drawable.button_play_p);// 设置播放按钮的图片
				} else {
					setActionState(ACTION_STATE.free);// 设置状态为空
				}
			} catch (AppException e) {
				e.makeToast(this);
				setActionState(ACTION_STATE.free);// 设置状态未空
			}
		} else { // 正在播放则取消
			cancelAllAction();
		}
	}

	/**
	 * 设置当前状态
	 * 
	 * @param newState
	 */
	private void setActionState(ACTION_STATE newState) {
		// Posts rather than assigns, so mActionState keeps its old value until the handler runs;
		// code that needs an immediate change assigns the field directly, as cancelAllAction does.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_ACTION_STATE);// 初始化当前msg
		msg.obj = newState;
		msg.sendToTarget();
	}

	private void beginOrStopRecord() {
		if (mActionState != ACTION_STATE.recording) {
			if (mActionState != ACTION_STATE.free) {
				cancelAllAction();
			}

			// Stays disabled until the state message or onRecording re-enables it, so a quick
			// second tap cannot submit another evaluation.
			mProgressButtonRecord.setEnabled(false);

			String recordFilePath = getCurRecordAudioFilePath();
			RecordEntity curRecord = getCurRecord();
			setActionState(ACTION_STATE.recording);

			// The score adjustment defaults to 1.5 and is replaced by the VIP evaluate ratio only
			// when that ratio is positive; any exception while reading the config keeps the
			// default.
			float scoreAdjues = 1.5f;
			try {
				if (AppContext.getInstance().getVipConfig().getEvaluateRatio()
						.getRatio() > 0) { // 存在vip的调节系数
					scoreAdjues = AppContext.getInstance().getVipConfig()
							.getEvaluateRatio().getRatio();
					System.out.println("scoreAdjues==" + scoreAdjues);
				}
				System.out.println("1.5");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The context carries the record text, its id, its record time multiplied by 1000, the
			// target .amr path and whether the part is a word list, with this activity as the
			// callback receiver.
			EvalContext evalContext = EvalContextFactory.createContext(
					curRecord.getName(), 0, curRecord.getRecId(),
					curRecord.getRecTime() * 1000, recordFilePath,
					mPart.isWord(), scoreAdjues, this);
			RecordEvalController.submitEval(mContext, evalContext);
			mCurTxtSymbolCorrect.setVisibility(View.VISIBLE);
		} else {
			// Tapping record while recording asks the controller to stop the recording.
			RecordEvalController.stopEval();
		}
	}

	private void beginOrStopReplay() {
		// Replays the user's own recording for the current record. attachCurRecordToolbar hides
		// the replay button when no such file exists, and showEvalResult reveals it again.
		if (mActionState != ACTION_STATE.replaying) {
			if (mActionState != ACTION_STATE.free) {
				cancelAllAction();
			}
			String tempFile = getCurRecordAudioFilePath();
			try {
				setActionState(ACTION_STATE.replaying);
				mMediaPlayerController.play(tempFile, null, null);
				mProgressButtonReplay
						.setImageResource(R.drawable.button_replay_p);
			} catch (AppException e) {
				e.makeToast(this);
				setActionState(ACTION_STATE.free);
			}
		} else {
			cancelAllAction();
		}
	}

	private void beginChallenge() {
		// Cancels the running action so nothing keeps playing or recording while the challenge
		// screen is open.
		cancelAllAction();

		Class<?> cls = ChallengeActivity.class;
		Intent intent = new Intent(this, cls);
		intent.putExtra("part", mPart);
		startActivityForResult(intent, REQUEST_CODE_EVALALL);
	}

	protected void openRankList() {
		cancelAllAction();

		Intent intent = new Intent(this, ChallengeRankListActivity.class);
		intent.putExtra("part", mPart);
		intent.putExtra("type", getDataType());
		startActivity(intent);
	}

	/**
	 * PkHelper decides from passFlag whether a PK may start, and only then is the opponent picker
	 * opened.
	 */
	protected void beginPk() { // 擂台赛
		cancelAllAction();

		if (PkHelper.checkMyPkAvaliable(this, passFlag)) {// 判断PK次数状态
			Intent intent = new Intent(this, SelectPkOpponentActivity.class);// 进入Pk对象选择界面
			intent.putExtra("part", mPart);
			startActivity(intent);
		}
	}

	private void showEvalResult(EvalResult result) {
		// The rank image depends on the evaluation-star config flag. Flag 1 uses one scale for
		// everyone, flag 2 picks the VIP or non-VIP scale from the user's VIP flag, and any other
		// value leaves the id at 0.
		int scoreRankResId = 0;
		if (ConfigHelper.getEvalStartFlag() == 1) {
			scoreRankResId = EvalHelper.getInstance().getScoreRankResId(
					result.getScore());
		} else if (ConfigHelper.getEvalStartFlag() == 2) {
			if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null
					&& AppContext.getInstance().getLoginUserEntity()
							.getVipFlag()) {// 存在vip会员标识
				scoreRankResId = EvalHelper.getInstance()
						.getScoreRankResIdVIP(result.getScore());

			} else {// 不是vip会员
				scoreRankResId = EvalHelper.getInstance()
						.getScoreRankResIdNotVIP(result.getScore());
			}
		}
		mCurImgRank.setImageResource(scoreRankResId);

		LogUtils.d("1111", mPart.isWord() + "");
		LogUtils.d("2222", result + "");
		LogUtils.d("3333", result.getText() + "");

		// For words, the result text, read as HTML, replaces the correction line; the custom font
		// is used only for phone-type results.
		if (mPart.isWord()) {// 是单词
			mCurTxtSymbolCorrect.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(result.getText())) {
				mCurTxtSymbolCorrect.setText(Html.fromHtml(result.getText()));
			}
			if (result.getResultType() == EvalConstants.EVAL_RESULT_TYPE.phone) {
				mCurTxtSymbolCorrect.setTypeface(mCustomFont);
			} else {
				mCurTxtSymbolCorrect.setTypeface(null);
			}
		} else { // 不是单词
			mCurTxtSymbolCorrect.setVisibility(View.INVISIBLE);

			// For other parts, a zero score shows the prompt, or failing that the result text, on
			// the correction line, which was just made invisible. A non-zero score replaces the
			// record name with the HTML result text and blanks the correction line.
			if (result.getScore() == 0) {
				if (!TextUtils.isEmpty(result.getPrompt())) {
					mCurTxtSymbolCorrect.setText(result.getPrompt());
				} else if (!TextUtils.isEmpty(result.getText())) {
					mCurTxtSymbolCorrect.setText(Html.fromHtml(result
							.getText()));
				}
			} else {
				mCurTxtName.setText(Html.fromHtml(result.getText()));
				mCurTxtSymbolCorrect.setText("      ");
			}
		}

		mProgressButtonRecord
				.setImageResource(R.drawable.selector_record_tool_record);
		mProgressButtonRecord.setProgress(0);

		// A result with sound means a recording now exists, so the replay button is revealed; it
		// is never hidden here.
		if (result.isHasSound()) {
			mProgressButtonReplay.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("DefaultLocale")
	protected String getCurRecordAudioFilePath() {
		RecordEntity record = getCurRecord();

		// Example: part index 3 and record id 17 give mAudioFileDir + type name + "_3_17.amr". No
		// separator is added after the directory, and the same path serves recording, replay and
		// the existence check.
		String recordFile = String.format("%s%s_%d_%d.amr", mAudioFileDir,
				EvalHelper.getInstance().getPartyTypeName(mPart.getType()),
				mPart.getIndex(), record.getRecId());
		return recordFile;
	}

	protected boolean isCurRecordAudioFileExists() {
		String filePath = getCurRecordAudioFilePath();
		File file = new File(filePath);
		return file.exists();
	}

	private void switchCurRecord(View v) {
		// Tapping the panel that is already selected does nothing.
		if (v != mCurActiveRecordPanel) {
			cancelAllAction();

			mCurActiveRecordPanel.setBackgroundColor(getResources().getColor(
					R.color.panel_background));// 切换背景
			// Removes the toolbar, which attachCurRecordToolbar always inflates as the panel's
			// last child.
			mCurActiveRecordPanel.removeViewAt(mCurActiveRecordPanel
					.getChildCount() - 1);// 移除最后一个

			// Height and top are read before the toolbar moves, but they reflect the last layout
			// pass, as do the new panel's values used below.
			int activePanelHeight = mCurActiveRecordPanel.getHeight();
			int originTop = mCurActiveRecordPanel.getTop();

			mCurActiveRecordPanel = (LinearLayout) v;// 切换选中行
			mCurActiveRecordPanel.setBackgroundColor(Color.WHITE);

			attachCurRecordToolbar();

			int h = mRecordListLayout.getMeasuredHeight();
			// hSpan centres the panel: it is half the scroll view height left beside the expanded
			// panel. When the new panel lies below the old one, the old panel shrinks once its
			// toolbar is gone, so that height difference is subtracted. Example: a scroll view of
			// 800 and an old panel of 300 give hSpan 250; a new panel at top 1000 with height 100
			// gives scrollY 1000 - 200 - 250 = 550.
			int hSpan = (mTrainScrollView.getHeight() - activePanelHeight) / 2;
			int scrollY;
			if (mCurActiveRecordPanel.getTop() > originTop) {
				scrollY = mCurActiveRecordPanel.getTop()
						- (activePanelHeight - mCurActiveRecordPanel
								.getHeight()) - hSpan;
			} else {
				scrollY = mCurActiveRecordPanel.getTop() - hSpan;
			}

			// Targets at or below zero scroll to the top; targets at or past h - hSpan leave the
			// scroll position unchanged.
			if (scrollY <= 0) {
				mTrainScrollView.smoothScrollTo(0, 0);
			} else {
				if (scrollY < h - hSpan) {
					mTrainScrollView.smoothScrollTo(0, scrollY);
				}
			}
		}
	}

	protected abstract void beginPlayAll();

	protected abstract int getPanelResId(int partType);

	protected abstract String getDataType();

	protected abstract boolean play(RecordEntity record) throws AppException;

	protected abstract void stop();

	/**
	 * Stops only what the current state owns and removes its pending handler messages, so late
	 * progress or finish messages cannot reset the buttons of the next action. The evaling state
	 * has nothing to stop here and is simply set back to free.
	 */
	protected void cancelAllAction() {
		if (mActionState == ACTION_STATE.recording) {
			RecordEvalController.cancelEval();

			// 移除录音相关消息
			mHandler.removeMessages(EvalConstants.MSG_RECORD_START);
			mHandler.removeMessages(EvalConstants.MSG_RECORD_RECORDING);
			mHandler.removeMessages(EvalConstants.MSG_EVAL_START);
			mHandler.removeMessages(EvalConstants.MSG_EVAL_RESULT);
		} else if (mActionState == ACTION_STATE.playing) {
			mMediaPlayerController.stop();
			mProgressButtonPlay
					.setImageResource(R.drawable.selector_record_tool_play);
			mProgressButtonPlay.setProgress(0);

			// 移除播放进度和播放结束消息
			mHandler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
			mHandler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
		} else if (mActionState == ACTION_STATE.replaying) {
			mMediaPlayerController.stop();
			mProgressButtonReplay
					.setImageResource(R.drawable.selector_record_tool_replay);
			mProgressButtonReplay.setProgress(0);

			mHandler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
			mHandler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
		}
		mActionState = ACTION_STATE.free;
	}

	public void attachCurRecordToolbar() {
		// Inflating with the panel as root appends the toolbar as the panel's last child and
		// returns the panel itself. The lookups below therefore search the whole panel, and the
		// row's own views come before the toolbar.
		View newPanel = mLayoutInflater.inflate(R.layout.item_record_toolbar,
				mCurActiveRecordPanel);

		mCurTxtSymbolCorrect = (TextView) newPanel
				.findViewById(R.id.item_exercise_word_symbol_correct);
		mCurTxtName = (TextView) newPanel
				.findViewById(R.id.item_exercise_word_name);
		mCurImgRank = (ImageView) newPanel
				.findViewById(R.id.item_exercise_word_rank);
		if (mCurTxtCounter != null) {
			mCurTxtCounter.setVisibility(View.VISIBLE);
		}
		mProgressButtonPlay = (ImageProgressButton) newPanel
				.findViewById(R.id.progressBarPlay);
		mProgressButtonPlay.setOnClickListener(this);

		mProgressButtonRecord = (ImageProgressButton) newPanel
				.findViewById(R.id.progressBarRecord);
		mProgressButtonRecord.setOnClickListener(this);

		mProgressButtonReplay = (ImageProgressButton) newPanel
				.findViewById(R.id.progressBarReplay);
		mProgressButtonReplay.setOnClickListener(this);

		// The replay button is hidden when no recording exists yet for this record.
		if (!isCurRecordAudioFileExists()) {
			mProgressButtonReplay.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示记录列表
	 */
	private void showExercise() {

		// Counters start at 1; showRecord stores index - 1 as the record position in the tag.
		int index = 1;
		int panelResId = getPanelResId(mPart.getType());// 获取列表对应信息
		for (RecordEntity record : mPart.getRecords()) {

			LinearLayout vwRoot = showRecord(index, panelResId, record);

			// Only the first record starts selected and gets the toolbar; a part with no records
			// leaves no panel selected and the toolbar fields null.
			if (index == 1) {
				mCurActiveRecordPanel = vwRoot;
				mCurActiveRecordPanel.setBackgroundColor(Color.WHITE);

				attachCurRecordToolbar();

				isVideo = StringUtils.isNotEmpty(record.getSound())
						&& record.getSound().indexOf("mp4") > 0;

			}

			index++;
		}
	}

	protected LinearLayout showRecord(int index, int panelResId,
			RecordEntity record) {
		// Inflating into the list returns the list itself, so findViewById returns the first panel
		// that still has the id. Setting each found panel's id to -1 below makes the next call
		// find the newly added row.
		View view = mLayoutInflater.inflate(panelResId, mRecordListLayout);

		LinearLayout vwRoot = (LinearLayout) view
				.findViewById(R.id.item_exercise_word_panel);
		vwRoot.setTag(new EvalRecordContext(record, index - 1));// 设置tag ，可以在点击的时候获取当前行的信息
		vwRoot.setId(-1);
		vwRoot.setOnClickListener(this);// 设置点击监听事件

		TextView txtCounter = (TextView) vwRoot
				.findViewById(R.id.item_exercise_word_counter);// 记录序号
		txtCounter.setText(String.format("%d", index));

		if (mPart.isDialog()) {
			// 角色
			TextView txtRole = (TextView) vwRoot
					.findViewById(R.id.item_exercise_word_role);
			txtRole.setText(record.getRole());
			txtRole.setBackgroundResource(EvalHelper.getInstance()
					.getRoleColorByIndex(record.getRoleIndex()));
			txtRole.setVisibility(View.VISIBLE);
		}

		TextView txtName = (TextView) vwRoot
				.findViewById(R.id.item_exercise_word_name);// 显示记录名
		txtName.setText(record.getName());

		boolean isImageUsed = false;
		ImageView img = (ImageView) vwRoot
				.findViewById(R.id.item_exercise_word_img);// 显示图片
		if (img != null && StringUtils.isNotEmpty(record.getImageName())) {
			String path = "file://" + mCourseFileDir + "img" + File.separator
					+ record.getImageName();
			LogUtils.i(TAG, path);
			ImageLoaderHelper.displayImage(img, path);
			img.setVisibility(View.VISIBLE);
			isImageUsed = true;
		}
		TextView txtSymbolCorrect = (TextView) vwRoot
				.findViewById(R.id.item_exercise_word_symbol_correct);
		// With an image and a name longer than 10 characters, the text block is placed to the
		// right of the image and the name is left-aligned.
		if (isImageUsed && record.getName().length() > 10) {
			LinearLayout vwContent = (LinearLayout) vwRoot
					.findViewById(R.id.item_exercise_word_content);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vwContent
					.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, img.getId());

			txtName.setGravity(Gravity.LEFT);
			txtSymbolCorrect.setWidth(txtName.getWidth());
		}

		TextView txtSymbol = (TextView) vwRoot
				.findViewById(R.id.item_exercise_word_symbol);

		boolean isInfoUsed = false;
		if (txtSymbol != null && StringUtils.isNotEmpty(record.getSymbol())) {
			txtSymbol.setTypeface(mCustomFont);
			// The converted phonetic text is drawn in the custom font between fixed markers.
			txtSymbol.setText("2 "
					+ EvalHelper.getInstance().convertPhonetic(
							record.getSymbol()) + " 3");
			isInfoUsed = true;
		}

		TextView txtExplain = (TextView) vwRoot
				.findViewById(R.id.item_exercise_word_explain);

		if (txtExplain != null) {
			if (StringUtils.isNotEmpty(record.getExplain())) {
				txtExplain.setText(record.getExplain());
				isInfoUsed = true;
			} else {
				txtExplain.setText("");
			}
		}

		// The info area is hidden only when neither a phonetic symbol nor an explanation was
		// shown.
		if (!isInfoUsed) {
			View vwInfo = vwRoot.findViewById(R.id.item_exercise_word_info);
			if (vwInfo != null) {
				vwInfo.setVisibility(View.GONE);
			}
		}

		txtSymbolCorrect.setTypeface(mCustomFont);
		txtSymbolCorrect.setText("");

		// For rows without an image, the correction line stays invisible until a recording or
		// result makes it visible.
		if (!isImageUsed) {
			txtSymbolCorrect.setVisibility(View.INVISIBLE);
		}

		return vwRoot;
	}

	protected EvalRecordContext getCurRecordContext() {
		// showRecord sets every panel tag, so the cast holds for the active panel.
		return (EvalRecordContext) mCurActiveRecordPanel.getTag();
	}

	protected RecordEntity getCurRecord() {
		EvalRecordContext recordContext = getCurRecordContext();
		return recordContext.getRecord();
	}

	protected String getPartTitle() {
		// Example: page "12" and name "Lesson A" give "P12 - Lesson A". An empty page or "0" drops
		// the prefix, and an empty name falls back to the type name.
		String title = "";
		if (StringUtils.isNotEmpty(mPart.getPage())
				&& !mPart.getPage().trim().equals("0")) {
			title = "P" + mPart.getPage() + " - ";
		}
		if (StringUtils.isNotEmpty(mPart.getName())) {
			title += mPart.getName();
		} else {
			title += mPart.getTypeName();
		}
		return title;
	}

	/**
	 * Task completion and failure need no handling here; only success is acted on.
	 */
	@Override
	public void onComplete(Object... params) throws AppException {

	}

	@Override
	public void onFailed(Object... params) throws AppException {

	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// An accepted PK reports a PkInfoEntity, which opens PKActivity with the part and the PK
		// id.
		if (params[0] instanceof PkInfoEntity) {
			Class<?> cls = PKActivity.class;
			Intent intent = new Intent(this, cls);
			intent.putExtra("part", mPart);
			intent.putExtra("pkId", ((PkInfoEntity) params[0]).getId());
			startActivityForResult(intent, REQUEST_CODE_EVALALL);
		}
	}

	@Override
	public void onEvalEnd(EvalResult result, long recordTime, Date begin,
			Date end) {
		// Stamps the recording's begin and end times on the result before showing it, then
		// re-enables the record button and frees the state.
		result.setBeginTime(begin);
		result.setEndTime(end);

		showEvalResult(result);
		mProgressButtonRecord.setEnabled(true);
		mActionState = ACTION_STATE.free;
	}

	@Override
	public void onRecordStart() {
		mActionState = ACTION_STATE.recording;
	}

	@Override
	public void onRecording(long tick, long recordTime) {
		mProgressButtonRecord.setEnabled(true);
		mCurTxtSymbolCorrect.setText("录音中...");
		// Example: tick 2000 of recordTime 5000 gives 100 - 40 = 60, so the ring shrinks as tick
		// grows. The record button is re-enabled so a tap can stop recording.
		int progress = (int) (100.0 - (float) tick / recordTime * 100.0);
		mProgressButtonRecord.setProgress(progress);
		mProgressButtonRecord.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEvalCancelled() {
		// Resets to free, clears the record progress and blanks the correction line.
		mActionState = ACTION_STATE.free;

		mProgressButtonRecord.setProgress(0);
		mProgressButtonRecord.setEnabled(true);

		mCurTxtSymbolCorrect.setText("     ");
	}

	@Override
	public void onRecordFinished() {
		// Recording is over and scoring has begun. The record button stays disabled until
		// onEvalEnd or onEvalCancelled, and the evaling state blocks panel switching.
		mActionState = ACTION_STATE.evaling;
		mProgressButtonRecord.setEnabled(false);
		mProgressButtonRecord
				.setImageResource(R.drawable.selector_record_tool_record);
		mCurTxtSymbolCorrect.setText("评测中...");

		mProgressButtonRecord.setProgress(0);
	}
}

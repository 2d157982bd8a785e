/*
 * Shows the result of one PK between a challenger and an acceptor: names, scores, state image,
 * rewards, and each side's recording with a play control. The PkInfoEntity comes from the "data"
 * extra in onCreate, or, when that is absent, from LoadPkInfoTask started in initContentView,
 * whose onSuccess rebuilds both AudioHandlers and calls renderPage. renderPage dispatches on the
 * PK state to render methods that toggle layouts and play buttons. MultiFilePlayer posts progress
 * messages to WorkHandler, which sets playingId and updates the matching AudioHandler in audioMap.
 * EventBus events update the entity or close the screen, and ShareSDK callbacks report share
 * outcomes.
 */
package cn.com.tordavia.joyenglish.ui.pk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.MessageHelper;
import cn.com.tordavia.joyenglish.core.PkHelper;
import cn.com.tordavia.joyenglish.core.partwork.MultiFilePlayer;
import cn.com.tordavia.joyenglish.core.partwork.listener.LoadAudioFileTask;
import cn.com.tordavia.joyenglish.core.partwork.listener.RecordPlayListener;
import cn.com.tordavia.joyenglish.core.pk.task.GiveUpPkTask;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkInfoTask;
import cn.com.tordavia.joyenglish.core.pk.task.LoadPkRecordFileTask;
import cn.com.tordavia.joyenglish.core.pk.task.SharePkTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.PkInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.pk.PkAudioEntity;
import cn.com.tordavia.joyenglish.event.PkAcceptEvent;
import cn.com.tordavia.joyenglish.event.PkGiveupEvent;
import cn.com.tordavia.joyenglish.event.RecordFileUploadSuccessEvent;
import cn.com.tordavia.joyenglish.event.SharePkEvent;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;
import cn.com.tordavia.joyenglish.ui.exercise.BaseExerciseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.core.BizConfig;
import cn.com.tordavia.joyenglish.core.eval.EvalConstants;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives results from tasks built with this activity as their TaskProcessListener, such as
 * LoadPkInfoTask, and share outcomes as the PlatformActionListener passed to
 * OnekeyShare.setCallback.
 */
public class PkResultActivity extends ProgressActivity implements TaskProcessListener,PlatformActionListener {
	
	/**
	 * Null until read from the intent or delivered to onSuccess; most render and click paths
	 * dereference it without a check.
	 */
	protected PkInfoEntity pkDetail;
	
	/**
	 * Initialised at field declaration so that the player field below can be constructed with it;
	 * the two field initialisers must stay in this order.
	 */
	protected Handler handler = new WorkHandler(this); 
	
	protected MultiFilePlayer player = new MultiFilePlayer(handler);
	protected RecordPlayListener playListener = null;
	
	/**
	 * Audio id of the recording the player is currently handling, set on MSG_PARTWORK_STARTLOADING
	 * and cleared by stopPlay; the play-button update methods do nothing while it is null.
	 */
	protected String playingId = null;
	/**
	 * Maps a PkAudioEntity audio id to the views for that recording; each createAudioEntity call
	 * puts its handler here, replacing any earlier entry with the same id.
	 */
	private ConcurrentHashMap<String, AudioHandler> audioMap = new ConcurrentHashMap<String, AudioHandler>(2); 
	/**
	 * Null until pkDetail is known; true when the viewed account's wx id matches the challenger
	 * id, and it selects which side's money, xuedou and uploaded urls apply.
	 */
	private Boolean isChallenger = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
		ShareSDK.initSDK(this);
		// Any failure reading the extra is swallowed and leaves pkDetail null, which makes
		// initContentView fetch the PK by its "pkId" extra instead.
		try {
			pkDetail = (PkInfoEntity) super.getIntent().getExtras().get("data");
			isChallenger = pkDetail.getChallengeId() == AppContext.getCurrentWxId();
		}
		catch(Exception e){}
		
		// Avatar clicks with a recording go to this listener; overriding getAudioFileTask makes it
		// fetch files through LoadPkRecordFileTask.
		playListener = new RecordPlayListener(this, player) {
			@Override
			protected LoadAudioFileTask getAudioFileTask(BaseActivity context,
					TaskProcessListener listener) {
				return new LoadPkRecordFileTask(context, listener);
			}
		};
		
		LogUtils.e("@@@@@@@@@@@", Build.MANUFACTURER+" "+Build.MODEL);
		//部分机型使用专用布局
		if (Build.MANUFACTURER.equals("Sony") && Build.MODEL.startsWith("D66")){
			setContentView(R.layout.activity_pk_result_sonyd66);
		}
		else if (Build.MANUFACTURER.equals("HUAWEI") && Build.MODEL.startsWith("H60")){
			setContentView(R.layout.activity_pk_result_h6);
		}
		else {
			setContentView(R.layout.activity_pk_result);
		}
		// viewShare is the view OnekeyShare captures as the shared content in showShare.
		viewShare = super.findViewById(R.id.layout_pk_result_ll);
	}
	
	@Override
	public void onClick(View v) {
		// Stops any playback first so a recording does not keep sounding after the user navigates
		// or opens a dialog.
		cancelAllAction();
		super.onClick(v);
		
		if (v.getId() == R.id.text_pk_result_btn1){
			//重新测试
			PkHelper.testOrPk(this, pkDetail, true);
		}
		else if (v.getId() == R.id.text_pk_result_btn2){
			//剧本详情
			PkHelper.testOrPk(this, pkDetail, false);
		}
		else if (v.getId() == R.id.text_pk_result_btn3){
			// Giving up is confirmed elsewhere; a RESULT_OK for request code 71 in
			// onActivityResult then runs GiveUpPkTask.
			PkHelper.showGiveupAlert(this);
		}
		else if (v.getId() == R.id.layout_pk_result_share){
			//分享
			showShare(true);
		}
		else if (v.getId() == R.id.layout_pk_avatar){
			//找不到录音
			Intent intent = new Intent(this, OneBtnDialog.class);
			// This branch is reached only when showPlayBtn set this activity as the avatar's
			// listener, which happens when the entity has no audio uri.
			intent.putExtra("content", super.getResources().getString(R.string.pk_audio_notfound));
			startActivity(intent);
		}
	}
	
	/**
	 * Records that the share reward was claimed, so a later successful share does not run
	 * SharePkTask again.
	 */
	public void onEventMainThread(SharePkEvent event) {
		if (pkDetail != null){
			pkDetail.setShareFlag(true);
		}
	}
	
	public void onEventMainThread(PkGiveupEvent event) {
		// Closes only if the event is about the PK shown here; events for other PKs are ignored.
		if (pkDetail != null && pkDetail.getId() == event.getPkId()){
			this.finish();
		}
	}
	public void onEventMainThread(PkAcceptEvent event) {
		if (pkDetail != null && pkDetail.getId() == event.getPkId()){
			this.finish();
		}
	}
	/**
	 * Uploaded urls belong to the viewed account, so they go to the challenger's entity when
	 * isChallenger is true and to the acceptor's otherwise. Re-rendering lets showPlayBtn see the
	 * new audio uri and attach playListener. Nothing happens until both handlers exist and
	 * isChallenger is set.
	 */
	public void onEventMainThread(RecordFileUploadSuccessEvent event) {
		if (pkDetail != null && event.getPkId() == pkDetail.getId()){
			if (isChallenger != null && cAudioHandler != null && aAudioHandler != null){
				if (isChallenger){
					cAudioHandler.entity.setUrls(event.getUrls());
				}
				else {
					aAudioHandler.entity.setUrls(event.getUrls());
				}
				renderPkState();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK){
			// Shows a loading dialog while GiveUpPkTask runs for this PK; REQUEST_CODE_EVALALL
			// instead closes the screen.
			if (requestCode == 71){
				super.showLoadingDialog();
				new GiveUpPkTask(this).execute(pkDetail.getId());
			}
			else if (requestCode == BaseExerciseActivity.REQUEST_CODE_EVALALL){
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void renderPkState(){
		// A state value not listed in the cases leaves every view as it was.
		switch(pkDetail.getPkState()){
			case 2: renderWait(); break;
			case 1:renderAccept(); break;
			case 4:renderGiveup(); break;
			case 6:renderDraw(); break;
			case 7:renderLose(); break;
			case 5:renderWin(); break;
		}		
	}
	
	/**
	 * Marks messages of types 21 and 22 for this bizId through the message DAO; any exception is
	 * logged and rendering continues.
	 */
	private void setRead(int bizId){
		try {
			Set<Integer> set = new HashSet<Integer>(2);
			set.add(21);
			set.add(22);
			super.getDbHelper().getMessageDao().updateUnread(bizId, set);
		}
		catch(Exception e){
			LogUtils.e(TAG, e.getLocalizedMessage());
		}
	}
	
	@Override
	protected void renderPage() {
		if (pkDetail != null){
			setRead(pkDetail.getId());
			
			// String.valueOf turns a null book name into "null" rather than throwing, giving e.g.
			// "Book\nCourse - Part".
			nameText.setText(new StringBuilder(String.valueOf(pkDetail.getBookName())).append("\n").append(pkDetail.getCourseName()).append(" - ").append(pkDetail.getPartName()));
			
			// A missing challenger score is shown as 0; the acceptor score is passed through
			// unchanged.
			Float challengeScore = 0f;
			if (pkDetail.getChallengeScore() != null){
				challengeScore = pkDetail.getChallengeScore();
			}
			PkHelper.setPersonInfo(cpersonView, challengeScore, pkDetail.getChallengerAvatar(),
					pkDetail.getChallengeSex(), pkDetail.getChallengerName(),pkDetail.isChallengerVipFlag());
			
			PkHelper.setPersonInfo(apersonView, pkDetail.getAcceptorScore(), pkDetail.getAcceptorAvatar(),
					pkDetail.getAcceptorSex(), pkDetail.getAcceptorName(),pkDetail.isAcceptorVipFlag());
			
			renderPkState();
		}
	}
	
	private void renderAccept(){
		stateLayout.setVisibility(View.GONE);
		alert1Layout.setVisibility(View.VISIBLE);
		alert2Layout.setVisibility(View.GONE); 
		moneyLayout.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);
		shareLayout.setOnClickListener(null);
		
		// The action buttons are offered only when the viewed account is the logged-in one;
		// otherwise the row is invisible but keeps its space.
		if (AppContext.getCurrentWxId() == AppContext.getLoginWxId()){
			btnsLayout.setVisibility(View.VISIBLE);
			btnsLayout.findViewById(R.id.text_pk_result_btn1).setOnClickListener(this);
			btnsLayout.findViewById(R.id.text_pk_result_btn2).setOnClickListener(this);
			btnsLayout.findViewById(R.id.text_pk_result_btn3).setOnClickListener(this);
		}
		else {
			btnsLayout.setVisibility(View.INVISIBLE);
		}
		
		cscoreText.setText("");
		ascoreText.setText("");
		// Only the challenger's score image is hidden; the acceptor's view is left as is.
		ImageView scoreImg = ((ImageView)cpersonView.findViewById(R.id.img_pk_score));
		scoreImg.setVisibility(View.INVISIBLE);
		hidePlayBtn(cAudioHandler);
		hidePlayBtn(aAudioHandler);
	}
	
	private void changePkStateImage(int stateResId, int moneyResId){
		changePkStateImage(stateResId, moneyResId,false);
	}
	
	/**
	 * needShare is true only from renderWin, so the share button appears for a win alone and is
	 * detached in every other state.
	 */
	private void changePkStateImage(int stateResId, int moneyResId, boolean needShare){
		
		alert2Layout.setVisibility(View.GONE);
		btnsLayout.setVisibility(View.GONE);
		stateLayout.setVisibility(View.VISIBLE);
		moneyLayout.setVisibility(View.VISIBLE);
		stateImg.setImageResource(stateResId);
		moneyImg.setImageResource(moneyResId);
		
		setScore(cscoreText, pkDetail.getChallengeScoreStr());
		setScore(ascoreText, pkDetail.getAcceptorScoreStr());
		
		if (needShare){
			shareLayout.setVisibility(View.VISIBLE);
			shareLayout.setOnClickListener(this);
		}
		else {
			shareLayout.setVisibility(View.GONE);
			shareLayout.setOnClickListener(null);
		}
		
		gainMoneyLayout.setVisibility(View.VISIBLE);
		Integer money = null;
		// Money and xuedou are both taken from the viewed account's side, chosen by isChallenger.
		if (isChallenger){
			money = pkDetail.getChallengeMoney();
		}
		else {
			money = pkDetail.getAcceptorMoney();
		}
		
		Integer smoney = null;
		if (this.isChallenger){
			smoney = pkDetail.getChallengeXuedou();
		}
		else {
			smoney = pkDetail.getAcceptorXuedou();
		}
		if (money != null){
			moneyText.setText(""+money);
			moneyText.setVisibility(View.VISIBLE);
		}
		else {
			moneyText.setVisibility(View.GONE);
		}
		// School money is shown only if the app has it enabled and a value exists for this side.
		if(mApp.hasSchoolMoney()){
			if (smoney != null){
				smoneyText.setText(""+smoney);
				smoneyText.setVisibility(View.VISIBLE);
			}
			else {
				smoneyText.setVisibility(View.GONE);
			}
		}
		else {
			smoneyText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Appends the score unit, e.g. "85" becomes "85分"; a null or empty score clears the text.
	 */
	private void setScore(TextView textView, String score){
		if (!TextUtils.isEmpty(score)){
			textView.setText(new StringBuilder(score).append("分"));
		}
		else {
			textView.setText("");
		}
	}
	
	private void renderLose(){
		changePkStateImage(R.drawable.pk_result_failed, R.drawable.pk_result_lose_money);
		showPlayBtn(cAudioHandler);
		showPlayBtn(aAudioHandler);
	}
	
	private void renderDraw(){
		changePkStateImage(R.drawable.pk_result_draw, R.drawable.pk_result_draw_money);
		showPlayBtn(cAudioHandler);
		showPlayBtn(aAudioHandler);
	}
	
	private void renderWin(){
		
		changePkStateImage(R.drawable.pk_result_win, R.drawable.pk_result_win_money,true);
		showPlayBtn(cAudioHandler);
		showPlayBtn(aAudioHandler);
	}
	
	private void setWaitOrGiveup(int resId){
		setWaitOrGiveup("", resId);
	}
	
	/**
	 * The prefix is placed before the string resource, e.g. "我" plus the self-giveup text;
	 * String.valueOf renders a null prefix as "null".
	 */
	private void setWaitOrGiveup(String prefix, int resId){
		
		stateLayout.setVisibility(View.GONE);
		alert1Layout.setVisibility(View.GONE);
		alert2Layout.setVisibility(View.VISIBLE);
		btnsLayout.setVisibility(View.GONE);
		moneyLayout.setVisibility(View.GONE);
		shareLayout.setVisibility(View.GONE);
		shareLayout.setOnClickListener(null);
		
		setScore(cscoreText, pkDetail.getChallengeScoreStr());
		setScore(ascoreText, pkDetail.getAcceptorScoreStr());
		
		alert2Text.setText(new StringBuilder(String.valueOf(prefix)).append(super.getResources().getString(resId)));
	}
	
	private void renderGiveup(){
		// The acceptor's side sees the self-giveup text, prefixed with "我" when viewing its own
		// account or with the current baby's name otherwise; the challenger's side sees the
		// other-giveup text.
		if (!isChallenger){
			if (AppContext.getCurrentWxId() == AppContext.getLoginWxId()){
				setWaitOrGiveup("我", R.string.pk_result_self_giveup);
			}
			else {
				setWaitOrGiveup(AppContext.getCurrentBaby().getName(), R.string.pk_result_self_giveup);
			}
		}
		else {
			setWaitOrGiveup(R.string.pk_result_other_giveup);
		}
		// Only the challenger's recording stays playable after a give-up.
		hidePlayBtn(aAudioHandler);
		showPlayBtn(cAudioHandler);
	}
	
	/**
	 * With an audio uri, the entity is stored as the layout tag for playListener to read; without
	 * one, clicks fall to onClick, which shows the not-found dialog.
	 */
	private void showPlayBtn(AudioHandler handler){
		handler.playBtn.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(handler.entity.getAudioUri())){
			handler.layout.setTag(handler.entity);
			handler.layout.setOnClickListener(playListener);
		}
		else {
			handler.layout.setOnClickListener(this);
		}
	}
	
	/**
	 * Removing the listener as well as hiding the button keeps the avatar from starting playback.
	 */
	private void hidePlayBtn(AudioHandler handler){
		handler.playBtn.setVisibility(View.GONE);
		handler.layout.setOnClickListener(null);
	}
	
	private void renderWait(){
		// The alert text depends on whether the viewed account is the logged-in one; while
		// waiting, only the challenger's recording can be played.
		if (AppContext.getCurrentWxId() == AppContext.getLoginWxId()){
			setWaitOrGiveup(R.string.pk_result_waitalert);
		}
		else {
			setWaitOrGiveup(R.string.pk_result_parents_waitalert);
		}
		showPlayBtn(cAudioHandler);
		hidePlayBtn(aAudioHandler);
	}
	
	@Override
	public void onComplete(Object... params) throws AppException {
		// Called when a task finishes, so the loading view and progress indicator are cleared
		// whatever the outcome.
		super.showContent();
		super.closeLoadingProgress();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		if (params != null) {
			// The handlers must be rebuilt here because in initContentView pkDetail was still
			// null, so createPlayHandler returned null for both sides.
			pkDetail = (PkInfoEntity) params[0];
			isChallenger = pkDetail.getChallengeId() == AppContext.getCurrentWxId();
			
			cAudioHandler = createPlayHandler(cpersonView,true);
			aAudioHandler = createPlayHandler(apersonView,false);
			
			renderPage();
		}
	}
	
	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_pk_result;
	}

	private TextView nameText;
	private View stateLayout;
	private View alert1Layout;
	private View alert2Layout;
	private View btnsLayout;
	private View moneyLayout;
	private View gainMoneyLayout;
	private View shareLayout;
	private View viewShare;
	
	private View cpersonView;
	private AudioHandler cAudioHandler;
	private View apersonView;
	private AudioHandler aAudioHandler;
	
	private TextView alert2Text;
	private TextView cscoreText;
	private TextView ascoreText;
	private ImageView stateImg;
	private ImageView moneyImg;
	private TextView moneyText;
	private TextView smoneyText;
	
	@Override
	protected void initContentView(View contentView) {
		nameText = (TextView)contentView.findViewById(R.id.text_pk_result_name);
		stateLayout = contentView.findViewById(R.id.layout_pk_result_state);
		alert1Layout = contentView.findViewById(R.id.layout_pk_result_alert1);
		alert2Layout = contentView.findViewById(R.id.layout_pk_result_alert2);
		btnsLayout = contentView.findViewById(R.id.layout_pk_result_btns);
		moneyLayout = contentView.findViewById(R.id.layout_pk_result_money);
		gainMoneyLayout = contentView.findViewById(R.id.layout_pk_result_gainmoney);
		shareLayout = contentView.findViewById(R.id.layout_pk_result_share);
		
		cpersonView = contentView.findViewById(R.id.include_pk_result_c);
		cAudioHandler = createPlayHandler(cpersonView,true);
		
		apersonView = contentView.findViewById(R.id.include_pk_result_a);
		aAudioHandler = createPlayHandler(apersonView,false);
		
		alert2Text = (TextView)alert2Layout.findViewById(R.id.text_pk_result_alert);
		
		cscoreText = (TextView)contentView.findViewById(R.id.text_pk_result_cscore);
		ascoreText = (TextView)contentView.findViewById(R.id.text_pk_result_ascore);
		stateImg = (ImageView)stateLayout.findViewById(R.id.img_pk_result_state);
		moneyImg = (ImageView)moneyLayout.findViewById(R.id.img_pk_result_money);
		moneyText = (TextView) gainMoneyLayout.findViewById(R.id.text_pk_result_money);
		smoneyText = (TextView) gainMoneyLayout.findViewById(R.id.text_pk_result_smoney);
		
		// Without an entity, the page shows loading, parses the "pkId" extra (defaulting to "0"),
		// starts LoadPkInfoTask with this activity as listener, and marks messages of every
		// MessageHelper.PK_TYPES type for that id.
		if (pkDetail == null){
			super.showLoading();
			int pkId = Integer.valueOf(super.getIntent().getExtras().getString("pkId","0"));
			new LoadPkInfoTask(this, this).execute(pkId);
			Set<Integer> typeSet = new HashSet<Integer>(MessageHelper.PK_TYPES.length);
			for(int i = 0; i < MessageHelper.PK_TYPES.length; i++){
				typeSet.add(MessageHelper.PK_TYPES[i]);
			}
			super.getDbHelper().getMessageDao().updateUnread(pkId, typeSet);
			return;
		}
	}

	/**
	 * Builds the audio entity for one participant and gathers the mask, progress bar and play
	 * button under the avatar layout, registering the result in audioMap.
	 */
	private AudioHandler createAudioEntity(View layout,int userId, String url){
		PkAudioEntity entity = new PkAudioEntity(pkDetail.getId(), userId, url);
		AudioHandler ahandler = new AudioHandler();
		ahandler.mask = layout.findViewById(R.id.mask_pk_avatar);
		ahandler.probar = layout.findViewById(R.id.probar_pk_avatar);
		ahandler.playBtn = ((ImageView)layout.findViewById(R.id.img_pk_playbtn));
		ahandler.entity = entity;
		this.audioMap.put(entity.getAudioId(), ahandler);
		return ahandler;
	}
	
	/**
	 * Returns null while pkDetail is null; cflag true selects the challenger's id and record urls,
	 * false the acceptor's.
	 */
	private AudioHandler createPlayHandler(View v, boolean cflag){
		AudioHandler handler = null;
		if (pkDetail != null){
			View layout = v.findViewById(R.id.layout_pk_avatar);
			if (cflag){
				handler = createAudioEntity(layout,pkDetail.getChallengeId(),pkDetail.getcRecordUrls());
			}
			else {
				handler = createAudioEntity(layout,pkDetail.getAcceptorId(),pkDetail.getaRecordUrls());
			}
			handler.layout = layout;
		}
		return handler;
	}
	
	/**
	 * stopPlay resets the button and drops queued messages before the player itself is stopped.
	 */
	protected void cancelAllAction() {
		stopPlay();
		if (player != null) {
			player.stop();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelAllAction();
	}

	@Override
	protected void onDestroy() {
		// Unregisters from EventBus and releases the player; the player field is null afterwards.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		player.release();
		player = null;
	}

	protected void stopPlay() {
		// The button is reset while playingId still names the current recording; clearing it first
		// would make stopPlayButton do nothing.
		this.stopPlayButton();
		playingId = null;
		// Pending player messages are dropped so a late message cannot redraw a button after
		// playback was stopped.
		handler.removeMessages(BizConfig.MSG_PARTWORK_STARTLOADING);
		handler.removeMessages(BizConfig.MSG_PARTWORK_LOADING);
		handler.removeMessages(BizConfig.MSG_PARTWORK_STOPPLAY);
		handler.removeMessages(BizConfig.MSG_PARTWORK_STARTPLAY);

		handler.removeMessages(EvalConstants.MSG_MEDIA_PLAYING);
		handler.removeMessages(EvalConstants.MSG_MEDIA_FINISHED);
	}

	/**
	 * While a file loads, the play button is hidden and the mask with its progress bar is shown.
	 */
	public void loadingPlayButton() {
		if (playingId != null) {
			AudioHandler ahandler = audioMap.get(playingId);
			ahandler.playBtn.setVisibility(View.GONE);
			ahandler.mask.setVisibility(View.VISIBLE);
			ahandler.probar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the same appearance as startPlayButton; index is not used.
	 */
	public void continuePlayButton(int index) {
		if (playingId != null) {
			AudioHandler ahandler = audioMap.get(playingId);
			ahandler.playBtn
					.setBackgroundResource(R.drawable.pk_audio_play);
			ahandler.playBtn.setVisibility(View.VISIBLE);
			ahandler.mask.setVisibility(View.VISIBLE);
			ahandler.probar.setVisibility(View.GONE);
		}
	}

	public void startPlayButton(int index) {
		if (playingId != null) {
			AudioHandler ahandler = audioMap.get(playingId);
			ahandler.playBtn
					.setBackgroundResource(R.drawable.pk_audio_play);
			ahandler.playBtn.setVisibility(View.VISIBLE);
			ahandler.mask.setVisibility(View.VISIBLE);
			ahandler.probar.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the current recording's controls to the idle look: stop icon visible, mask and
	 * progress bar hidden.
	 */
	public void stopPlayButton() {
		if (playingId != null) {
			AudioHandler ahandler = audioMap.get(playingId);
			ahandler.playBtn.setBackgroundResource(R.drawable.pk_audio_stop);
			ahandler.playBtn.setVisibility(View.VISIBLE);
			ahandler.mask.setVisibility(View.GONE);
			ahandler.probar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * View references and audio entity for one participant's avatar, looked up in audioMap by
	 * playingId.
	 */
	private static class AudioHandler {
		View layout;
		View mask;
		ImageView playBtn;
		View probar;
		PkAudioEntity entity;
	}

	/**
	 * Static handler holding an explicit activity reference; it relays player messages to the
	 * activity's button methods.
	 */
	private static class WorkHandler extends Handler {

		private PkResultActivity me;

		public WorkHandler(PkResultActivity pkResultActivity) {
			this.me = pkResultActivity;
		}

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case BizConfig.MSG_PARTWORK_STOPPLAY:
				me.stopPlayButton();
				break;
				
			case BizConfig.MSG_PARTWORK_LOADING:
				me.loadingPlayButton();
				break;
				
			case BizConfig.MSG_PARTWORK_STARTPLAY:
				me.startPlayButton(0);
				break;
				
			// Resets the previous recording's button before switching playingId to the id carried
			// as the first element of msg.obj.
			case BizConfig.MSG_PARTWORK_STARTLOADING:
				me.stopPlayButton();
				Object[] objs = (Object[]) msg.obj;
				me.playingId=(String)objs[0];
				break;
				
			case EvalConstants.MSG_MEDIA_PLAYING:
				me.continuePlayButton(0);
				break;
				
			case EvalConstants.MSG_MEDIA_FINISHED:
				// When createPlayTask returns false the player has no further task, so all
				// playback is cancelled.
				if (!me.player.createPlayTask()){
					me.cancelAllAction();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
	
	
    /**
     * Builds a OnekeyShare dialog that shares viewShare with the share_msg text; silent is passed
     * to setSilent, results come back to this activity's PlatformActionListener methods, and one
     * platform is hidden via addHiddenPlatform.
     */
    private void showShare(boolean silent) {
        
        Context context = mContext;

        OnekeyShare oks = new OnekeyShare();

        oks.setTitle("");
        oks.setTitleUrl("http://203.0.113.10:9090/web2/index.html");
        oks.setText(getString(R.string.share_msg));
        oks.setViewToShare(viewShare,0);

        oks.setUrl("http://download.example/xiaz.html");
        oks.setLatitude(23.056082f);
        oks.setLongitude(113.38571f);
        // 是否直接分享
        oks.setSilent(silent);
        // 设置取消分享显示dialog
        oks.setDialogMode();
        
        oks.setCallback(this);
        
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.mask_lessoncover);
        Bitmap disableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.sharesdk_unchecked);
        String label = "";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               
            }
        };
        // The custom logo's click listener is empty, so tapping that logo does nothing here.
        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);

        oks.addHiddenPlatform(QQ.NAME);
        
        oks.show(context);
    }
	
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Toast.makeText(mContext, "PK结果分享取消", Toast.LENGTH_SHORT).show();
	}
	/**
	 * After a successful share, SharePkTask runs only while the share flag is unset; SharePkEvent
	 * then sets the flag.
	 */
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		Toast.makeText(mContext, "PK结果分享成功", Toast.LENGTH_SHORT).show();
		if (!pkDetail.isShareFlag()){
			new SharePkTask(this).execute(pkDetail.getId());
			this.showLoadingDialog("正在添加分享学豆,请稍后...",null);
		}
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Toast.makeText(mContext, "PK结果分享失败", Toast.LENGTH_LONG).show();
	}
}

/*
 * Shows a one-line text entry bar over the activity for native code and relays what is typed back
 * to it. open() stores the hint, initial text, length limit and flags, then posts the inflation to
 * the UI thread; close() posts the removal. Submitted text waits in an atomic slot until native
 * polls read(), which passes either that entry or the latest live text to JNISetEWinString as
 * UTF-8. A global layout listener keeps the bar on top of the soft keyboard and records whether
 * the keyboard has opened or closed, which native reads through the get methods.
 */
package com.solneren.android.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

public class PDEWin {

	private PDMainActivity mActivity;
	/**
	 * Root of the inflated layout; set by the open runnable and nulled by the close runnable, so
	 * every UI-thread callback checks it before use.
	 */
	private View 		   mEditView;
	private EditText       mEditText;
	private Button     	   mButton;

	private String  mDefaultText = "";
	private String  mInitialText = "";
	/**
	 * Set true on the calling thread in open() but cleared only when the close runnable runs, so
	 * open() calls arriving between close() and that runnable are ignored.
	 */
	private boolean mOpen = false;

	/**
	 * Applied to the send button background by ewinViewRunnableSetAlpha.
	 */
	private int mButtonAlpha = 255;

	/**
	 * Set when a layout pass sees the keyboard up; with CLOSEONDOWN, a later pass with it down
	 * closes the bar.
	 */
	private boolean mKeyboardWasOpened = false;
	private boolean mKeyboardHasClosed = false;
	private boolean mKeyboardActive    = false;

	private static final String TAG = "#PDEWin";

	/**
	 * A submitted entry waiting for read(); null means nothing is pending.
	 */
	private final AtomicReference<String> sendText = new AtomicReference<String>();
	// The text as the UI thread read it for the last poll; null until it has been read.
	private volatile String mLiveText = null;

	// user definable
	private int mMaxlen;
	/**
	 * Limit checked by the text watcher against utf8length, which counts code points.
	 */
	private int mAlign;
	private int mType;
	private int mSize;
	private int mFlags;
	private String mText;

	/**
	 * Bits tested against mFlags.
	 */
	private final int eKBDFLAGS_ALLOWEMPTY = 0x4;
	private final int eKBDFLAGS_ALLOWEMOJI = 0x8;
	private final int eKBDFLAGS_OPENUP     = 0x10;
	private final int eKBDFLAGS_CLOSEONDOWN = 0x20;

	public PDEWin(PDMainActivity activity) {
		mActivity = activity;
	}

	/**
	 * Publishes the field's text and empties the field; the empty setText also passes through the
	 * length watcher.
	 */
	private void send() {
		if (mOpen) {
			try {
				String buffer = mEditText.getEditableText().toString();
				sendText.set(buffer);
				mEditText.setText("");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only takes effect while closed; mLiveText is reset so a poll can't resend text from the
	 * previous session.
	 */
	public void open(String defaultText, String initialText, int maxlen,
					 int align, int type, int size, int flags) {

		if (!mOpen) {
			mOpen = true;
			mDefaultText = defaultText;
			mInitialText = initialText;
			mMaxlen = maxlen;
			mAlign = align;
			mType = type;
			mSize = size;
			mFlags = flags;

			mKeyboardWasOpened = false;
			mKeyboardHasClosed = false;
			mLiveText = null;

			mActivity.runOnUiThread(new ewinViewRunnableOpen(mActivity));
		}
	}

	public void close() {
		if (!mOpen) return;
		mDefaultText = "";
		mInitialText = "";
		// Dropped here rather than in the runnable so a poll before the view is removed can't
		// deliver a stale entry.
		sendText.set(null);
		mKeyboardActive = false;
		mActivity.runOnUiThread(new ewinViewRunnableClose(mActivity));
	}

	public int getKeyboardHasClosed() {return mKeyboardHasClosed?1:0;}

	public int getKeyboardActive() {return mKeyboardActive?1:0;}

	/**
	 * Hides the keyboard through the focused view's window; does nothing when no view has focus.
	 */
	public void closeKeyboard()
	{
		if (!mOpen) return;
		View focusView = mActivity.getCurrentFocus();
		if (focusView != null) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	private void send(byte[] buffer) {
		if (mOpen) {
			// Hands native the bytes with an explicit length, since the buffer carries no
			// terminator.
			mActivity.getNativeMethods().JNISetEWinString(buffer, buffer.length);
		}
	}

	private void pulseSendButton() {

		mActivity.runOnUiThread(new ewinViewRunnablePulseSendButton(mActivity));
	}

	/**
	 * Keyboard height is the real screen height minus the bottom of the visible frame: 2400 real
	 * and a visible bottom of 1500 give 900, above the 150 px threshold, so the keyboard counts as
	 * active, and a 120 px bar makes the result 1020.
	 */
	public int getCurrentHeight() {
		if (!mOpen) return 0;
		Rect r = new Rect();
		// r will be populated with the coordinates of your view that area still visible.
		mActivity.getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(r);
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		int height = size.y;
		int heightDiff = height - r.bottom;
		if (heightDiff < 0) heightDiff = 0;

		if (heightDiff > 150) {
			mKeyboardActive = true;
		} else {
			mKeyboardActive = false;
		}

		// Adds the bar's own height so the result covers everything the bar and keyboard hide.
		if (mEditView != null) {
			heightDiff += mEditView.getHeight();
		}

		return heightDiff;
	}

	/**
	 * Returns 1 only when a submitted string was sent. Otherwise it sends the contents and returns
	 * 0, so native holds the current text. The views are the UI thread's: the text is read there,
	 * and each poll sends what it read last.
	 */
	public int read() {
		if (!mOpen) return 0;
		if (mEditView == null) return 0;
		// Taken and cleared at once, so an entry submitted meanwhile waits for the next poll.
		String text = sendText.getAndSet(null);
		if (text != null) {
			byte[] utf8text = null;
			try {
				utf8text = text.getBytes("UTF-8");
			} catch (Exception e) {
			}
			send(utf8text);
			return 1;
		}
		// Resolved on every poll; 0 means the layout has no view with this name.
		final int edittextid = mActivity.getResources().getIdentifier("edittext", "id", mActivity.getPackageName());
		if (edittextid == 0) return 0;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mEditView == null) return;
				EditText editText = mEditView.findViewById(edittextid);
				if (editText == null) return;

				mLiveText = editText.getEditableText().toString();

				// Re-set on every poll, replacing the previous listener; the back key press is
				// routed to the activity and consumed.
				editText.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean consumed = false;
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								mActivity.onBackPressed();
								consumed = true;
							}
						}
						return consumed;
					}
				});
			}
		});
		String buffer = mLiveText;
		// Null until the UI thread has read the field once since open().
		if (buffer == null) return 0;

		byte[] utf8text = null;
		try {
			utf8text = buffer.getBytes("UTF-8");
		} catch (Exception e) {
		}
		send(utf8text);

		// 0 even though live text was sent, which tells native no entry was submitted.
		return 0;
	}

	/**
	 * Every branch adds one and a high surrogate also skips its pair, so this counts code points,
	 * not UTF-8 bytes: "a€" gives 2 though it encodes to 4 bytes.
	 */
	public static int utf8length(CharSequence us) {
		int count = 0;
		for (int i = 0, len = us.length(); i < len; i++) {
			char ch = us.charAt(i);
			if (ch <= 0x7F) {
				count++;
			} else if (ch <= 0x7FF) {
				count++;
			} else if (Character.isHighSurrogate(ch)) {
				count++;
				i++;
			} else {
				count++;
			}
		}
		return count;
	}

	/**
	 * With a density of 3.0, 12 dp becomes 36 px.
	 */
	public float dipToPixels(float dipValue) {
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	class ewinViewRunnablePulseSendButton implements Runnable {

		public ewinViewRunnablePulseSendButton(Activity activity) {
		}

		@Override
		public void run() {
			int buttonid = mActivity.getResources().getIdentifier("edittextsend", "id", mActivity.getPackageName());
			if (buttonid == 0) return;

			if (mEditView == null) return;

			Button sendButton = mEditView.findViewById(buttonid);
			if (sendButton == null) return;

			// Stops here once the bar has closed, so a click racing a close does not animate.
			if (mOpen == false) return;

			if (mButton == null) return;

			// Shrinks the button to half size and back over 500 ms.
			final ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.5f, 1.0f);
			va.setDuration(500);
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) animation.getAnimatedValue();
					if (mButton != null) {
						mButton.setScaleX(value);
						mButton.setScaleY(value);
					}
				}
			});
			va.start();
		}
	}

	class ewinViewRunnableSetAlpha implements Runnable {
		public ewinViewRunnableSetAlpha(Activity activity) {

		}

		@Override
		public void run() {
			int buttonid = mActivity.getResources().getIdentifier("edittextsend", "id", mActivity.getPackageName());
			if (buttonid == 0) return;
			if (mEditView == null) return;

			Button sendButton = mEditView.findViewById(buttonid);
			if (sendButton == null) return;

			sendButton.getBackground().setAlpha(mButtonAlpha);
		}
	}

	class ewinViewRunnableClose implements Runnable {
		public ewinViewRunnableClose(Activity activity) {

		}

		@Override
		public void run() {
			// Guarded so a second close before or after removal is a no-op.
			if (mEditView != null) {
				((ViewGroup) mEditView.getParent()).removeView(mEditView);
				mEditView = null;
				// Restores the immersive mode the keyboard may have left.
				mActivity.goImmersive();
				mOpen = false;
				mDefaultText = "";
				mInitialText = "";
				sendText.set(null);
				mKeyboardActive = false;
			}
		}
	}

	class ewinViewRunnableOpen implements Runnable	{
		public ewinViewRunnableOpen(Activity activity) {

		}

		@Override
		public void run() {

			LayoutInflater ltInflater = (LayoutInflater) mActivity.getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			int ewinid = mActivity.getResources().getIdentifier("ewin", "layout", mActivity.getPackageName());

			// Inflated without a parent, then attached as an extra content view so it overlays the
			// existing content.
			mEditView = ltInflater.inflate(ewinid, null);
			ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			mActivity.addContentView(mEditView, layoutParamsControl);

			int edittextid = mActivity.getResources().getIdentifier("edittext", "id", mActivity.getPackageName());
			mEditText = mEditView.findViewById(edittextid);

			mEditText.setHint(mDefaultText);
			// Set before the length watcher is added, so an initial text over mMaxlen is not
			// trimmed.
			mEditText.setText(mInitialText);

			mEditText.requestFocus();
			if ((mFlags & eKBDFLAGS_OPENUP) != 0) {
				InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
			}

			int edittextlayoutid = mActivity.getResources().getIdentifier("edittextlayout", "id", mActivity.getPackageName());
			View editTextViewTemp = mEditView.findViewById(edittextlayoutid);
			ViewGroup.LayoutParams lp = editTextViewTemp.getLayoutParams();
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;     // 화면너비의 픽셀
			int height = metric.heightPixels;   // 화면높이의 픽셀
			// Stretches the bar to the full screen width and puts its bottom edge at the bottom of
			// the screen until the layout listener moves it.
			lp.width = width;
			editTextViewTemp.setLayoutParams(lp);
			editTextViewTemp.setY(height - lp.height);

			int buttonid = mActivity.getResources().getIdentifier("edittextsend", "id", mActivity.getPackageName());
			mButton = mEditView.findViewById(buttonid);
			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty entry is sent only with ALLOWEMPTY; otherwise the click just hides
					// the keyboard.
					if ((mEditText.getText().length() > 0) || ((mFlags & eKBDFLAGS_ALLOWEMPTY) != 0)) {
						send();
					} else {
						closeKeyboard();
					}
					pulseSendButton();
				}
			});

			final View parent = (View) mButton.getParent();  // button: the view you want to enlarge hit area
			// Posted so the hit rect is read after layout; it grows by 12 dp on each side, handled
			// by the parent's TouchDelegate.
			parent.post(new Runnable() {
				public void run() {
					final Rect rect = new Rect();
					mButton.getHitRect(rect);
					float marginPixels = dipToPixels(12);
					rect.top -= marginPixels;    // increase top hit area
					rect.left -= marginPixels;   // increase left hit area
					rect.bottom += marginPixels; // increase bottom hit area
					rect.right += marginPixels;  // increase right hit area
					// Set the parent to use increased hit area
					parent.setTouchDelegate(new TouchDelegate(rect, mButton));
				}
			});

			mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
											  KeyEvent event) {
					boolean handled = true;
					// As with the send button, an empty entry is sent only with ALLOWEMPTY.
					if (actionId == EditorInfo.IME_ACTION_DONE
							&& ((mEditText.getText().length() > 0) || ((mFlags & eKBDFLAGS_ALLOWEMPTY) != 0))) {
						send();
						handled = true;
					}
					// handled stays true on every path, so every editor action is consumed,
					// including DONE on an empty field.
					return handled;
				}
			});

			mEditText.setLongClickable(false);

			// onCreateActionMode returning false keeps the selection menu from starting, which
			// together with no long click blocks the copy and paste menu.
			mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				public void onDestroyActionMode(ActionMode actionMode) {
				}

				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					return false;
				}

				public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
					return false;
				}
			});

			// Keeps the last text within mMaxlen and its cursor, and restores them whenever an
			// edit goes over the limit.
			mEditText.addTextChangedListener(new TextWatcher() {
				String goodString = "";
				int goodCursor = 0;

				@Override
				public void beforeTextChanged(CharSequence cs, int start, int end, int after) {

					int length = utf8length(cs);
					// Over-limit text leaves goodString unchanged; this is the path taken when the
					// restoring setText re-enters the watcher.
					if (length > mMaxlen) {
						new StringBuilder("Too Long before!!!(").append(length).append(") ").append(cs);
					} else {
						goodString = cs.toString();
						// The third argument is the count being replaced, so replacing 2 chars
						// from index 1 stores cursor 3.
						goodCursor = start + end;
					}
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					byte[] utf8text = null;

					try {
						utf8text = s.toString().getBytes("UTF-8");
					} catch (Exception e) {
					}
					if (utf8text != null) {
						int length = utf8length(s);
						if (length > mMaxlen) {
							// The restored text fits, so the re-entered watcher accepts it and the
							// loop stops after one pass.
							mEditText.setText(goodString);
							mEditText.setSelection(goodCursor);
						}
					}
				}
			});

			// Runs on every layout pass of the window and removes itself once the bar or its
			// layout view is gone.
			mActivity.getWindow().getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {

							if (mEditView == null) {
								mActivity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
								return;
							}
							Rect r = new Rect();
							// r will be populated with the coordinates of your view that area still visible.
							mActivity.getWindow().getDecorView().getRootView().getWindowVisibleDisplayFrame(r);
							int edittextlayoutid = mActivity.getResources().getIdentifier("edittextlayout", "id", mActivity.getPackageName());
							if (edittextlayoutid == 0) {
								mActivity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
								return;
							}
							View view = mEditView.findViewById(edittextlayoutid);
							if (view != null) {
								ViewGroup.LayoutParams lp = view.getLayoutParams();
								DisplayMetrics metric = new DisplayMetrics();
								mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
								int height = metric.heightPixels;   // 화면높이의 픽셀
								view.setLayoutParams(lp);
								// Puts the bar's bottom on the visible frame's bottom, that is on
								// the keyboard's top edge.
								view.setY(r.bottom - view.getHeight());

								// Uses the display metrics height, not the real size that
								// getCurrentHeight uses; here exactly 150 already counts as open.
								int heightDiff = height - r.bottom;

								if (heightDiff >= 150) {
									mKeyboardWasOpened = true;
								} else {
									// Immersive mode is reapplied on every pass with the keyboard
									// down.
									mActivity.goImmersive();
									if (mKeyboardWasOpened == true) {
										if ((mFlags & eKBDFLAGS_CLOSEONDOWN) != 0) {
											mKeyboardWasOpened = false;
											close();
											// Set after close(), and it stays 1 until the next
											// open() resets it.
											mKeyboardHasClosed = true;
										}
									}
								}
							} else {
								mActivity.getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						}
					});

		}
	}
}

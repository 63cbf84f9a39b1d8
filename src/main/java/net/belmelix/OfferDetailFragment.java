/*
 * Fragment that shows one offer's detail page. It reads position "p" and count "c" from its
 * arguments, gets the Offer from the host activity, and fills in the title, HTML description,
 * store picture, token count and claim button. Tapping the picture or description, or making a
 * short tap on the scroll view, toggles a back panel and leaves immersive mode. Showing the panel
 * cancels the offers list's auto-advance, and hiding it schedules auto-advance again. The claim
 * button either asks the host to claim the offer or shows the voucher as an EAN-13 barcode in a
 * dialog.
 */
package net.belmelix;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.belmelix.ui.CustomTypefaceSpan;
import net.belmelix.ui.FontRegistryHolder;
import net.belmelix.ui.BelmelixURLImageView;

public class OfferDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Shared by all instances; formats the voucher expiry shown on the claim button as month
	 * abbreviation, day and 24-hour time.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d HH:mm");

	/**
	 * Set in onViewCreated or getOffer. It stays null when the position is missing or the host
	 * returns no offer.
	 */
	Offer offer = null;
	Button claimButton;
	private ImageView bigPicture;
	/**
	 * Time of the last ACTION_DOWN on the scroll view, used to detect a short tap.
	 */
	private long lastTouchTime;
	/**
	 * Touch-down coordinates, compared with the ACTION_UP coordinates to rule out drags.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * False while the header is hidden for immersive mode.
	 */
	private boolean headerShown = true;
	/**
	 * The last state that setBackVisible animated to, so the animation plays only when the state
	 * changes.
	 */
	private boolean backVisible = false;

	/**
	 * The view's tag is compared with offer.imageId. A load starts only when the tag is null or
	 * different and the id is positive, so ids of 0 or less load nothing.
	 */
	private void refreshStorePicture() {
		ImageView view = (ImageView)getView().findViewById(R.id.ivStorePic);
		Integer imageId = (Integer) view.getTag();
		if (imageId == null || imageId.intValue() != offer.imageId) {
			if (offer.imageId > 0) {
				ImageLoader.showStoreJobs(view, offer.imageId, false, (byte) 2);
			}
		}
	}

	private void refreshLikeState() {
		getView().findViewById(R.id.btnLike).setSelected(offer.liked);
	}

	/**
	 * If the header is hidden, this first leaves immersive mode in both the activity and this
	 * fragment. It then flips the back panel.
	 */
	private void toggleDetails() {
		MainActivity activity = (MainActivity)getActivity();
		if (!headerShown) {
			// switch to normal mode
			headerShown = true;
			activity.setImmersive(false);
			setImmersive(false);
		}
		// Any state other than VISIBLE counts as hidden, so INVISIBLE or GONE leads to the panel
		// being shown.
		setBackVisible((getView().findViewById(R.id.frameBack).getVisibility() != View.VISIBLE));
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.offer_detail_main, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final View.OnClickListener listener = this;
		view.findViewById(R.id.ivBigPicture).setOnClickListener(listener);

		((TextView)getView().findViewById(R.id.descr)).setMovementMethod(new LinkMovementMethod());
		// The description handles both link taps, through LinkMovementMethod, and plain taps,
		// which toggle the details.
		view.findViewById(R.id.descr).setOnClickListener(listener);
		this.claimButton = (Button) view.findViewById(R.id.btnClaim);
		claimButton.setOnClickListener(listener);
		view.findViewById(R.id.ivStorePic).setOnClickListener(listener);

		// The share, like and send buttons each get a touch listener for the orange press tint and
		// a click listener for their action.
		View shareButton = view.findViewById(R.id.btnFacebookShare);
		shareButton.setOnTouchListener(this);
		shareButton.setOnClickListener(listener);
		View likeButton = view.findViewById(R.id.btnLike);
		likeButton.setOnTouchListener(this);
		likeButton.setOnClickListener(listener);
		View sendButton = view.findViewById(R.id.btnSendTo);
		sendButton.setOnTouchListener(this);
		sendButton.setOnClickListener(listener);

		final View.OnTouchListener touch = this;
		((ScrollView) view.findViewById(R.id.scroll)).setOnTouchListener(touch);

		// Selecting the title lets a marquee-style title scroll.
		view.findViewById(R.id.title).setSelected(true);
		// Whenever the header is laid out, onLayoutChange moves the scroll view's top padding to
		// match it.
		view.findViewById(R.id.offerHeader).addOnLayoutChangeListener(this);

		MainActivity activity = (MainActivity)getActivity();
		// The fragment starts with its header hidden if the activity is already immersive.
		if (activity.isImmersive()) {
			setImmersive(true);
		}
	
		// The position defaults to -1, which skips binding entirely, and the count defaults to 1,
		// which means there is a single page.
		int pos = getArguments().getInt("p", -1);
		int count = getArguments().getInt("c", 1);
		if (pos >= 0) { // show offer
			offer = ((OfferHost)getActivity()).getOffer(pos);
			if (offer != null) {
				// A null title means the offer has not been filled in yet, so bindOffer is left
				// for a later call.
				if (offer.title != null) { // already binded
					bindOffer();
				}
				refreshLikeState();
				refreshStorePicture();
				
				View parent = getView();
				TextView pointsText = (TextView)parent.findViewById(R.id.txtOfferPoints);
				// No previous arrow on the first page, no next arrow on the last; with count 3, pos
				// 0 shows only next and pos 2 only previous.
				pointsText.setCompoundDrawablesWithIntrinsicBounds((pos == 0) ? 0 : R.drawable.ic_action_previous_item,
						0, (pos == (count - 1)) ? 0 : R.drawable.ic_action_next_item, 0);
				
				bigPicture = (ImageView) parent.findViewById(R.id.ivBigPicture);
				// A pictureTime of 0 means there is no big picture to load.
				if (0 != offer.pictureTime) {
					ImageLoader.showOffer(bigPicture, offer, (byte) 1);
				}
			}
		}
	}
	
	/**
	 * Encodes the code as an EAN-13 barcode as wide as the screen and about a quarter as tall. The
	 * pixels are copied one by one from the bit matrix. For example, a width of 1080 gives 1080/16
	 * = 67, times 4 = 268 px tall.
	 */
	final void showVoucher(String code) {
		com.google.zxing.Writer writer = new com.google.zxing.oned.EAN13Writer();
		Bitmap bitmap = null;
		try {
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display .getSize(size);
			Point isize = new Point();
			isize.set(size.x, size.x / 16 * 4);
			BitMatrix matrix = writer.encode(code, BarcodeFormat.EAN_13, isize.x, isize.y, null);
			bitmap = Bitmap.createBitmap(isize.x, isize.y, android.graphics.Bitmap.Config.ARGB_8888);
			for (int x = 0; x < isize.x; ++ x) {
				for (int y = 0; y < isize.y; ++y) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// The layout is inflated without a parent because the dialog takes it as its view.
		LinearLayout frame = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.voucher, null);
		TextView txt = (TextView)frame.findViewById(R.id.txtVoucher);
		ImageView img = (ImageView)frame.findViewById(R.id.barcode);
		txt.setText(code);
		txt.setVisibility(View.VISIBLE);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
		} else {
			img.setVisibility(View.GONE);
		}

		new AlertDialog.Builder(getActivity())
			.setView(frame)
			.setNeutralButton("Close", null)
			.setCancelable(true)
			.create().show();
	}

	/**
	 * Hides the header and points text in immersive mode and records the result in headerShown.
	 * Before the view exists, it does nothing.
	 */
	final void setImmersive(boolean immersive) {
		View parent = getView();
		if (parent != null) {
			parent.findViewById(R.id.offerHeader).setVisibility((immersive) ? View.GONE : View.VISIBLE);
			parent.findViewById(R.id.txtOfferPoints).setVisibility((!immersive) ? View.VISIBLE : View.GONE);
			headerShown = !immersive;
		}
	}

	/**
	 * Shows the panel or makes it INVISIBLE, which keeps its layout space. Auto-advance is
	 * cancelled or rescheduled on every call, but the show or hide animation runs only when
	 * visible differs from backVisible.
	 */
	final void setBackVisible(boolean visible) {
		View details = getView().findViewById(R.id.frameBack);
		details.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		final MainActivity activity = (MainActivity) getActivity();
		if (!visible) {
			activity.offersFragment.scheduleAutoAdvance();
		} else {
			activity.offersFragment.cancelAutoAdvance();
		}

		if (backVisible != visible) {
			details.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				visible ? R.anim.description_show : R.anim.description_hide));
			backVisible = visible;
		}
	}

	/**
	 * Resets both URL image views while getView() still returns the view, before the superclass
	 * tears it down.
	 */
	@Override
	public final void onDestroyView() {
		((BelmelixURLImageView)getView().findViewById(R.id.ivStorePic)).reset();
		((BelmelixURLImageView)getView().findViewById(R.id.ivBigPicture)).reset();
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBigPicture: // toggle details
		case R.id.descr:
			toggleDetails();
			break;
			
		case R.id.btnClaim:
			// Claim taps are ignored until the offer has been bound with a title.
			if (offer.title == null) {
				break;
			}
			final String voucher = offer.getVoucher();
			// Without a live voucher, the button hides and the host claims the offer by id. An
			// expired voucher counts as none because getVoucher clears it.
			if (voucher == null) {
				view.setVisibility(View.INVISIBLE);
				((OfferHost)getActivity()).claimOffer(offer.id);
			} else {
				showVoucher(voucher);
			}
			break;
			
		case R.id.btnFacebookShare:
			((MainActivity)getActivity()).shareOffer(true, offer);
			break;
			
		// Sends 4 for a like and 12 for an unlike, then flips the local flag and button state
		// right after the call.
		case R.id.btnLike:
			final boolean vote = !offer.liked;
			MainActivity activity = (MainActivity)getActivity();
			activity.service.client.submitVote(offer.id, vote ? 4 : 12);
			offer.liked = vote;
			refreshLikeState();
			break;

		case R.id.btnSendTo:
			((MainActivity)getActivity()).shareOffer(false, offer);
			break;

		// Opens the offers list filtered by the store's image id.
		case R.id.ivStorePic:
			((MainActivity)getActivity()).showOffersList(offer.imageId, true);
		}
	}

	/**
	 * The header grows with the claim button's lines; the details start below it.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// The header's bottom edge becomes the scroll view's top padding, so the scrolled content
		// starts below the header.
		View scroll = getView().findViewById(R.id.scroll);
		scroll.setPadding(scroll.getPaddingLeft(), bottom, scroll.getPaddingRight(), scroll.getPaddingBottom());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.scroll:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchTime = Calendar.getInstance().getTimeInMillis();
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;
				
			case MotionEvent.ACTION_UP:
				// A tap counts only if it is shorter than 300 ms and moves less than 10 px on each
				// axis. For example, a down at (100,200) and an up 150 ms later at (105,206) gives
				// dx 5 and dy 6, so the details toggle.
				long delta = Calendar.getInstance().getTimeInMillis() - lastTouchTime;
				if (delta < 300) {
					float x = event.getX(); 
					float y = event.getY();
					float dx = Math.abs(x - touchDownX);
					float dy = Math.abs(y - touchDownY);
					if ((dx < 10) && (dy < 10)) {
						toggleDetails();
					}
				}
				break;
			}
		
			break;

		case R.id.btnFacebookShare:
		case R.id.btnLike:
		case R.id.btnSendTo:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageView)v).setColorFilter(0xffffa500);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView)v).setColorFilter(0);
				break;
			}
			break;
		}
		// Returning false lets the scroll view keep scrolling and lets the buttons still receive
		// their clicks.
		return false;
	}

	/**
	 * Fills in the title and description only when they are non-null, then the store picture,
	 * token text and claim button.
	 */
	public final void bindOffer() {
		View parent = getView();
		String title = offer.title;
		if (title != null) {
			((TextView)parent.findViewById(R.id.title)).setText(title);
		}
		String descr = offer.description;
		if (descr != null) {
			((TextView)parent.findViewById(R.id.descr)).setText(Html.fromHtml(descr));
		}
		refreshStorePicture();

		TextView pointsText = (TextView)parent.findViewById(R.id.txtOfferPoints);
		final CustomTypefaceSpan bold = new CustomTypefaceSpan(FontRegistryHolder.getRegistry().findTypeface("opensans-extrabold", Typeface.NORMAL));
		SpannableStringBuilder str;
		// Positive points show as the number in extra-bold followed by " tokens", so 25 becomes
		// "25 tokens" with "25" bold. Zero or negative points give an empty text.
		if (offer.points > 0) {
			str = new SpannableStringBuilder(String.valueOf(offer.points));
			str.setSpan(bold, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.append(" tokens");
		} else {
			str = new SpannableStringBuilder("");
			str.setSpan(bold, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		pointsText.setText(str);
		updateClaimButton();
	}

	/**
	 * Only claimable offers change the button. Otherwise it keeps its previous text and
	 * visibility.
	 */
	final void updateClaimButton() {
		String voucher = offer.getVoucher();
		if (offer.claimable) {
			CharSequence str = "Claim offer";
			// With a voucher, the button reads "View voucher", adds a smaller expiry line when an
			// expiry is set, and is marked selected.
			if (voucher != null) {
				StringBuilder v = new StringBuilder("View voucher");
				long expiry = offer.expiry;
				if (expiry > 0) {
					v.append("<br/><small>expires on ");
					v.append(dateFormat.format(new Date(expiry)));
					v.append("</small>");
				}
				str = Html.fromHtml(v.toString());
			}
			claimButton.setText(str);
			claimButton.setSelected(voucher != null);
			claimButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null when the fragment is not attached to an activity. Otherwise it loads the offer
	 * lazily from argument "p", which defaults to 0 here.
	 */
	public final Offer getOffer() {
		OfferHost offersHost = ((OfferHost)getActivity());
		if (offersHost == null) {
			return null;
		}
		if (offer == null) {
			offer = offersHost.getOffer(getArguments().getInt("p"));
		}
		return offer;
	}

}

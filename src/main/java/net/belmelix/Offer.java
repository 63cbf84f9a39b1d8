/*
 * Mutable offer record that is filled field by field. The voucher expires lazily when it is read
 * after the expiry time, which is stored in milliseconds.
 */
package net.belmelix;

import java.util.Set;

public final class Offer {
	final int id;

	String title = null;
	String description = null;
	boolean claimable = false;
	private String voucher = null;
	long pictureTime = 0;
	String merchantName = null;
	int imageId = 0;
	int merchantId = 0;
	int voucherTime = 0;
	long expiry = 0;
	int points = 0;
	boolean liked = false;
	boolean flagged = false;
	Set<Integer> itemIds = null;

	public Offer(int id) {
		this.id = id;
	}

	public final String getVoucher() {
		// A stored voucher is dropped once the clock passes expiry; an expiry of 0 means there is
		// no limit. For example, setExpiry(100) stores 100000 ms, and a read at 100001 ms clears
		// both the voucher and the expiry.
		if ((voucher != null) && (expiry > 0) && (System.currentTimeMillis() > expiry)) {
			voucher = null;
			expiry = 0;
		}
		return voucher;
	}

	public final void setExpiry(int exp) {
		// Seconds are converted to milliseconds. The 1000L forces long arithmetic, so large second
		// counts do not overflow int.
		expiry = exp * 1000L;
	}

	public final void setVoucher(String voucher) {
		this.voucher = voucher;
		// voucherTime keeps the first time, in seconds, that a voucher was set; later calls leave
		// it unchanged.
		if (voucherTime == 0) {
			voucherTime = (int)(System.currentTimeMillis() / 1000);
		}
	}

	public final boolean hasItem(int itemId) {
		// Returns false when itemIds is null.
		return itemIds != null && itemIds.contains(itemId);
	}

}

package com.prilezo.gujarati;

final class IconRequest
{
	final IconLoader owner; // Note that icons requests are owned by the IconLoader

	private IconRequest(final IconLoader owner) { this.owner = owner; }

	/**
	 * The byte is ignored; only this package can create requests.
	 */
	IconRequest(final IconLoader owner, final byte b) { this(owner); }

	// Properties

	public int resourceId;
	/**
	 * May stay null, in which case both delivery tasks skip the request.
	 */
	public DrawableTarget target;
}

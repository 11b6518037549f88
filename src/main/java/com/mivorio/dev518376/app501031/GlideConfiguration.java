package com.mivorio.dev518376.app501031;

import com.bumptech.glide.f_2;

/**
 * Glide module whose a() asks for ARGB_8888 bitmaps: four bytes per pixel, with full colour and
 * alpha.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2
{
	@Override
	public final void a(f_2 aBuilder)
	{
		aBuilder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
	}
}

/*
 * Shows one image full screen inside ImageFullScreenActivity, picking a source in loadImage: a
 * vote option's image first, otherwise the ImageBean, as a GIF when its mime type says so and as a
 * bitmap otherwise. The bean, vote option, placeholder, thumbnail rect and transparentBackground
 * must be set before the view is created, because createView and loadImage read them only then.
 * Glide loads the full-size image, either behind the placeholder or behind a smaller thumbnail
 * request, and the request listeners hide the Lottie loading view when the matching URL arrives.
 * animateIn and animateOut run the SmoothImageView transitions, and the exit transition finishes
 * the host activity.
 */
package com.nornedex.infomation.infolist.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nornedex.infomation.R;
import com.nornedex.infomation.infolist.activity.ImageFullScreenActivity;
import com.nornedex.infomation.infolist.bean.ImageBean;
import com.nornedex.infomation.infolist.bean.VoteOptionBean;
import com.nornedex.infomation.infolist.view.photoview.SmoothImageView;
import com.nornedex.infomation.user.activities.ImagePreviewActivity;

public class FullScreenImageFragment extends LazyFragment {
	/**
	 * Root of the inflated layout; its background alpha follows photoView's drag alpha and is
	 * reset to opaque black when the enter transition ends.
	 */
	RelativeLayout rootLayout;
	private SmoothImageView photoView;
	private LottieAnimationView loadingView;
	private ImageBean imageBean;
	VoteOptionBean voteOption;
	Drawable placeholder;
	/**
	 * Screen rect of the tapped thumbnail, handed to photoView so the enter and exit transitions
	 * can start from and return to it; cleared in onDestroy.
	 */
	Rect thumbRect;
	RequestManager requestManager;
	/**
	 * True between onAttach and onDetach; animateIn does nothing while it is false.
	 */
	boolean attached = false;
	/**
	 * When true the layout starts without its black background, so the screen behind shows through
	 * until the alpha listener or animateIn paints one.
	 */
	public boolean transparentBackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One Glide RequestManager bound to this fragment's lifecycle and shared by every load
		// method; while it is null, loadImage starts no request.
		requestManager = Glide.with(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.main_list_image_fullscreen_fragment, container, false);
		photoView = (SmoothImageView) rootLayout.findViewById(R.id.photo);

		if (!transparentBackground) {
			rootLayout.setBackgroundColor(0xFF000000);
		}
		if (thumbRect != null) {
			photoView.setThumbRect(thumbRect);
		}
		loadingView = (LottieAnimationView) rootLayout.findViewById(R.id.loading_view);

		// The cast assumes the host is ImageFullScreenActivity; long-press sharing is wired only
		// when that activity sets mNeedShare, and returning true consumes the press so no click
		// follows it.
		if (getActivity() != null && ((ImageFullScreenActivity) getActivity()).mNeedShare) {
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (getActivity() != null) {
						((ImageFullScreenActivity) getActivity()).openShareActivity();
					}
					return true;
				}
			});
		}

		// A tap and a completed drag-out gesture both call the activity's transformOut, so either
		// path exits the same way.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((ImageFullScreenActivity) getActivity()).transformOut();
				}
			}
		});

		photoView.setTransformOutListener(new SmoothImageView.TransformOutListener() {
			@Override
			public void onTransformOut() {
				if (getActivity() != null) {
					((ImageFullScreenActivity) getActivity()).transformOut();
				}
			}
		});

		photoView.setMediumScale(1.5f);
		photoView.setAlphaChangeListener(new SmoothImageView.AlphaChangeListener() {
			@Override
			public void onAlphaChange(int alpha) {
				// Maps the view's 0-255 alpha to a fraction for applyAlpha; e.g. 128 gives 128/255
				// ≈ 0.502, then 255 * 0.502 truncates to 128, so the background becomes
				// 0x80000000, half-transparent black.
				rootLayout.setBackgroundColor(applyAlpha(alpha / 255f, 0xFF000000));
			}
		});
		loadImage();
		return rootLayout;
	}

	/**
	 * Treats a bitmap as long when either side reaches the texture limit kept in
	 * ImagePreviewActivity; such bitmaps go to setLongImageBitmap instead of setImageBitmap.
	 */
	public static boolean isLongImage(int width, int height) {
		if (height >= ImagePreviewActivity.OPGL_MAX_TEXTURE || width >= ImagePreviewActivity.OPGL_MAX_TEXTURE) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces the top byte of color with origin scaled to 0-255 and clamped, keeping the RGB
	 * bits; e.g. origin 0.5 gives 127 (0x7F), and 1.3 gives 331, clamped to 255.
	 */
	public static int applyAlpha(float origin, int color) {
		int alpha = Math.min(255, Math.max(0, (int) (255 * origin)));
		return ((alpha << 24) | (color & 0xFFFFFF));
	}

	/**
	 * Loading already starts in createView through loadImage, so the lazy hook has nothing to do.
	 */
	@Override
	protected void lazyLoad() {

	}

	/**
	 * Runs the enter transition only once the view exists and the fragment is attached; when it
	 * completes the background turns opaque black and the activity shows its gradient.
	 */
	public void animateIn() {
		if (photoView != null && attached) {
			if (requestManager == null) {
				requestManager = Glide.with(this);
			}
			photoView.transformIn(new SmoothImageView.TransformCompleteListener() {
				@Override
				public void onTransformComplete(SmoothImageView.TransformInfo info) {
					rootLayout.setBackgroundColor(0xff000000);
					if (getActivity() != null) {
						((ImageFullScreenActivity) getActivity()).showGradient(true);
					}
				}
			});
		}
	}

	/**
	 * Hides the activity's gradient first, then plays the exit transition and finishes the
	 * activity when it completes; with no view yet the activity finishes at once.
	 */
	public void animateOut() {
		if (getActivity() != null) {
			((ImageFullScreenActivity) getActivity()).showGradient(false);
		}
		if (photoView == null) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else if (photoView == null) {
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			// A playing GIF is stopped before the exit transition so its frames stop changing
			// while the image shrinks back.
			if (photoView.getDrawable() != null && photoView.getDrawable() instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
				((com.bumptech.glide.load.resource.gif.GifDrawable) photoView.getDrawable()).stop();
			}
			photoView.transformOut(new SmoothImageView.TransformCompleteListener() {
				@Override
				public void onTransformComplete(SmoothImageView.TransformInfo info) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * Has no effect until createView has inflated rootLayout.
	 */
	public void setBackgroundColor(int color) {
		if (rootLayout != null) {
			rootLayout.setBackgroundColor(color);
		}
	}

	public void setImageBean(ImageBean imageBean) {
		this.imageBean = imageBean;
	}

	/**
	 * A vote option takes priority over the ImageBean; a bean without info loads nothing, and a
	 * mime of exactly "image/gif" picks the GIF path.
	 */
	private void loadImage() {
		if (voteOption != null) {
			loadVoteImage();
		} else if (imageBean != null && imageBean.info != null) {
			if ("image/gif".equals(imageBean.info.mime)) {
				loadGif();
			} else {
				loadLargeImage();
			}
		}

	}

	/**
	 * With a placeholder, loads the large URL as a GIF, showing the placeholder while loading and
	 * on error; without one, loads the large URL as a drawable with a down-scaled request for the
	 * bean's url as its thumbnail.
	 */
	private void loadGif() {
		if (requestManager != null) {
			if (placeholder != null) {
				// Integer.MIN_VALUE is Glide's original-size value, so the full image is decoded
				// without being fitted to the view.
				requestManager.load(imageBean.large.url)
						.asGif()
						.dontAnimate()
						.error(placeholder)
						.placeholder(placeholder)
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.listener(new RequestListener<String, com.bumptech.glide.load.resource.gif.GifDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
								// Reacts only when the callback's model is the large URL;
								// returning false lets Glide still put the resource or error
								// drawable into photoView.
								if (loadingView != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									loadingView.setVisibility(View.VISIBLE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, String model, Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								if (loadingView != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									loadingView.setVisibility(View.GONE);
								}
								return false;
							}
						})
						.into(photoView);
			} else {
				// The thumbnail keeps original size when info lacks positive dimensions; otherwise
				// it is at most 320 px wide with the aspect ratio kept, e.g. 1080x1920 gives width
				// 320 and height 320 * 1.777... = 568 after truncation, while 200x100 stays
				// 200x100.
				int width = Integer.MIN_VALUE;
				int height = Integer.MIN_VALUE;

				if (imageBean.info != null && imageBean.info.width > 0 && imageBean.info.height > 0) {
					width = Math.min(320, imageBean.info.width);
					height = (int) (width * ((float) imageBean.info.height / imageBean.info.width));
				}

				final DrawableRequestBuilder<String> thumbnailRequest = requestManager
						.load(imageBean.url)
						.override(width, height);

				requestManager.load(imageBean.large.url)
						.dontAnimate()
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.thumbnail(thumbnailRequest)
						.listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
							@Override
							public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
								if (loadingView != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									loadingView.setVisibility(View.VISIBLE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
								if (loadingView != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									loadingView.setVisibility(View.GONE);
								}
								return false;
							}
						})
						.into(photoView);
			}
		}
	}

	/**
	 * Same two paths as loadLargeImage but with the vote option's img and thumb URLs; here the
	 * thumbnail request always keeps its original size.
	 */
	private void loadVoteImage() {
		if (requestManager != null) {
			if (placeholder != null) {
				requestManager.load(voteOption.img)
						.asBitmap()
						.clone()
						.error(placeholder)
						.placeholder(placeholder)
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.listener(new RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
								if (loadingView != null && photoView != null && voteOption.img != null && model != null && voteOption.img.equals(model)) {
									loadingView.setVisibility(View.VISIBLE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
								// Takes over display: a long bitmap goes to setLongImageBitmap and
								// the loading view hides when its runnable runs, any other is set
								// directly; returning true stops Glide from also setting the
								// bitmap on photoView.
								if (loadingView != null && photoView != null && bitmap != null && voteOption.img != null && model != null && voteOption.img.equals(model)) {
									if (isLongImage(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
										photoView.setLongImageBitmap(bitmap, new Runnable() {
											@Override
											public void run() {
												if (loadingView != null) {
													loadingView.setVisibility(View.GONE);
												}
											}
										});
									} else {
										photoView.setImageBitmap(bitmap);
										loadingView.setVisibility(View.GONE);
									}
									return true;
								}
								return false;
							}

						})
						.into(photoView);
			} else {
				int width = Integer.MIN_VALUE;
				int height = Integer.MIN_VALUE;

				final BitmapRequestBuilder<String, Bitmap> thumbnailRequest = requestManager
						.load(voteOption.thumb)
						.asBitmap()
						.clone()
						.override(width, height);

				requestManager.load(voteOption.img)
						.asBitmap()
						.clone()
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.thumbnail(thumbnailRequest)
						.listener(new RequestListener() {
							@Override
							public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
								if (loadingView != null && photoView != null && voteOption.img != null && model != null && voteOption.img.equals(model)) {
									loadingView.setVisibility(View.VISIBLE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
								// The untyped listener can receive any resource, so the Bitmap
								// type is checked before the cast.
								if (loadingView != null && photoView != null && resource != null && resource instanceof Bitmap && voteOption.img != null && model != null && voteOption.img.equals(model)) {
									Bitmap bitmap = (Bitmap) resource;
									if (isLongImage(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
										photoView.setLongImageBitmap(bitmap, new Runnable() {
											@Override
											public void run() {
												if (loadingView != null) {
													loadingView.setVisibility(View.GONE);
												}
											}
										});
									} else {
										photoView.setImageBitmap(bitmap);
										loadingView.setVisibility(View.GONE);
									}
									return true;
								}
								return false;
							}
						})
						.into(photoView);
			}
		}
	}

	/**
	 * Loads the ImageBean's large URL as a bitmap; with a placeholder it shows that while loading
	 * and on error, without one it uses the bean's url as a thumbnail request.
	 */
	private void loadLargeImage() {
		if (requestManager != null) {
			if (placeholder != null) {
				requestManager.load(imageBean.large.url)
						.asBitmap()
						.clone()
						.error(placeholder)
						.placeholder(placeholder)
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.listener(new RequestListener<String, Bitmap>() {
							@Override
							public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
								if (loadingView != null && photoView != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									loadingView.setVisibility(View.VISIBLE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
								if (loadingView != null && photoView != null && bitmap != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									if (isLongImage(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
										photoView.setLongImageBitmap(bitmap, new Runnable() {
											@Override
											public void run() {
												if (loadingView != null) {
													loadingView.setVisibility(View.GONE);
												}
											}
										});
									} else {
										photoView.setImageBitmap(bitmap);
										loadingView.setVisibility(View.GONE);
									}
									return true;
								}
								return false;
							}

						})
						.into(photoView);
			} else {
				int width = Integer.MIN_VALUE;
				int height = Integer.MIN_VALUE;

				// Same 320 px width cap and aspect-ratio height as in loadGif.
				if (imageBean.info != null && imageBean.info.width > 0 && imageBean.info.height > 0) {
					width = Math.min(320, imageBean.info.width);
					height = (int) (width * ((float) imageBean.info.height / imageBean.info.width));
				}

				final BitmapRequestBuilder<String, Bitmap> thumbnailRequest = requestManager
						.load(imageBean.url)
						.asBitmap()
						.clone()
						.override(width, height);

				requestManager.load(imageBean.large.url)
						.asBitmap()
						.clone()
						.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
						.thumbnail(thumbnailRequest)
						.listener(new RequestListener() {
							@Override
							public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
								if (loadingView != null && photoView != null && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									loadingView.setVisibility(View.VISIBLE);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
								if (loadingView != null && photoView != null && resource != null && resource instanceof Bitmap && imageBean != null && model != null && imageBean.large.url.equals(model)) {
									Bitmap bitmap = (Bitmap) resource;
									if (isLongImage(bitmap.getWidth(), bitmap.getHeight()) && !getActivity().isFinishing()) {
										photoView.setLongImageBitmap(bitmap, new Runnable() {
											@Override
											public void run() {
												if (loadingView != null) {
													loadingView.setVisibility(View.GONE);
												}
											}
										});
									} else {
										photoView.setImageBitmap(bitmap);
										loadingView.setVisibility(View.GONE);
									}
									return true;
								}
								return false;
							}
						})
						.into(photoView);
			}
		}
	}

	public void setThumbRect(Rect thumbRect) {
		this.thumbRect = thumbRect;
	}

	public void setPlaceholder(Drawable placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Releases photoView's resources and drops the placeholder and thumbnail rect when the
	 * fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoView != null) {
			photoView.release();
		}
		placeholder = null;
		thumbRect = null;
	}

	/**
	 * False until the view exists; after that it reports photoView's own transformed state.
	 */
	public boolean isTransformed() {
		return photoView != null && photoView.isTransformed();
	}

	public void setVoteOption(VoteOptionBean voteOption) {
		this.voteOption = voteOption;
	}
}

package com.mobile.ezeye.utils;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 设备列表和编辑界面之间的 3D 翻转：前半段转到 end 度，翻到一半时交换两面，再从 end 度转回 start 度
 */
public class ViewRotate {

	private static final int DURATION = 250;

	private View mContainer;
	private View mFront;
	private View mBack;
	private Handler mHandler = new Handler();

	public ViewRotate(Context context, View container, View front, View back,
			LayoutInflater inflater) {
		mContainer = container;
		mFront = front;
		mBack = back;
	}

	/**
	 * 每次调用翻到另一面：显示列表时翻到编辑界面，显示编辑界面时翻回列表
	 */
	public void applyRotation(int position, final float start, final float end) {
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,
				centerY);
		rotation.setDuration(DURATION);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		mContainer.startAnimation(rotation);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mBack.getVisibility() == View.VISIBLE) {
					mBack.setVisibility(View.GONE);
					mFront.setVisibility(View.VISIBLE);
				} else {
					mFront.setVisibility(View.GONE);
					mBack.setVisibility(View.VISIBLE);
				}
				Rotate3dAnimation rotation = new Rotate3dAnimation(end, start,
						centerX, centerY);
				rotation.setDuration(DURATION);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				mContainer.startAnimation(rotation);
			}

		}, DURATION);
	}

	class Rotate3dAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final float mCenterX;
		private final float mCenterY;
		private Camera mCamera = new Camera();

		Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
				float centerY) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			mCenterX = centerX;
			mCenterY = centerY;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			float degrees = mFromDegrees + (mToDegrees - mFromDegrees)
					* interpolatedTime;
			Matrix matrix = t.getMatrix();
			mCamera.save();
			mCamera.rotateY(degrees);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}

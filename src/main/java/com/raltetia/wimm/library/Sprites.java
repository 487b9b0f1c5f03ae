/*
 * Animates a set of drawable sprites that drift across a view, pulse in size and spin. Resource
 * IDs are collected with addSpriteResourceID, then loadSprites builds five parallel lists with one
 * entry per sprite: the drawable, its top-left position, its size with a size step, its velocity,
 * and its angle with an angle step. On each frame, moveSprites advances that state in place and
 * drawSprites paints it. Both do nothing until loadSprites has run, because the lists start out
 * null.
 */
package com.raltetia.wimm.library;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class Sprites {
	ArrayList<Integer> mSpriteResourceIDs;
	ArrayList<Drawable> mSprites;
	ArrayList<PointF> mSpritePoints;
	/**
	 * Each PointF holds two values: x is the current size in pixels and y is the change in size
	 * per frame. mSpriteRotations likewise holds the angle in degrees and the change in angle per
	 * frame.
	 */
	ArrayList<PointF> mSpriteRadii;
	ArrayList<PointF> mSpriteVectors;
	ArrayList<PointF> mSpriteRotations;
	int mSpriteCount;
	Resources mResources;
	
	public Sprites(Resources resources, int spriteCount) {
		mResources = resources;
		mSpriteCount = spriteCount;
		mSpriteResourceIDs = new ArrayList<Integer>();
		mSprites = null;
		mSpritePoints = null;
		mSpriteRadii = null;
		mSpriteVectors = null;		
		mSpriteRotations = null;
	}
	
	public void addSpriteResourceID(int resourceID) {
		mSpriteResourceIDs.add(resourceID);
	}
	
	/**
	 * Replaces any earlier sprite state. With no resources or no IDs the lists stay empty, so
	 * drawing and moving then do nothing.
	 */
	public void loadSprites() {
		mSprites = new ArrayList<Drawable>();
		mSpritePoints = new ArrayList<PointF>();
		mSpriteRadii = new ArrayList<PointF>();
		mSpriteVectors = new ArrayList<PointF>();
		mSpriteRotations = new ArrayList<PointF>();
		Random rnd = new Random();
		
		// load sprites
		if (mResources != null && mSpriteResourceIDs != null && mSpriteResourceIDs.size() > 0) {
			for(int i = 0; i < mSpriteCount; ++i) {
				// IDs are reused in turn, so with three IDs and a count of seven the sprites take
				// IDs 0, 1, 2, 0, 1, 2, 0.
				int idx = i % mSpriteResourceIDs.size();
				Drawable sprite = mResources.getDrawable(mSpriteResourceIDs.get(idx));
				mSprites.add(sprite);
				
				// NOTE: assume bitmaps are roughly square
				float x0 = (float)(rnd.nextDouble() * 160.0);
				float y0 = (float)(rnd.nextDouble() * 160.0);
				// Size starts in [12, 44), the same range moveSprites keeps it in, and the size
				// step lies in [-2, 2).
				float radius = (float)(12.0 + rnd.nextDouble() * 32.0);
				float deltaRadius = (float)(rnd.nextDouble() * 4.0) - 2.0f;
				float vx = 0.0f, vy = 0.0f;
				// Each velocity component lies in [-2.5, 2.5). The pair is drawn again while both
				// are under 0.05 in magnitude, so no sprite sits nearly still.
				while (Math.abs(vx) < 0.05 && Math.abs(vy) < 0.05) {
					vx = (float)(rnd.nextDouble() * 5.0 - 2.5);
					vy = (float)(rnd.nextDouble() * 5.0 - 2.5);
				}
				float theta = (float) (rnd.nextDouble() * 360.0);
				// The angle step lies in [0.5, 10.5), so the rotation always advances in the
				// positive direction.
				float deltaTheta = (float) (rnd.nextDouble() * 10.0) + 0.5f;
				PointF point = new PointF();
				point.set(x0, y0);
				mSpritePoints.add(point);
				PointF radiusPoint = new PointF();
				radiusPoint.set(radius, deltaRadius);
				mSpriteRadii.add(radiusPoint);
				PointF vector = new PointF();
				vector.set(vx, vy);
				mSpriteVectors.add(vector);
				PointF rotation = new PointF();
				rotation.set(theta, deltaTheta);
				mSpriteRotations.add(rotation);
			}
		}
	}
	
	public void drawSprites(Canvas canvas, int alpha) {
		if (mSprites != null && mSpritePoints != null && mSpriteRadii != null && mSpriteVectors != null && mSpriteRotations != null) {
			Iterator<Drawable> spritesIter = mSprites.iterator();
			Iterator<PointF> pointsIter = mSpritePoints.iterator();
			Iterator<PointF> radiiIter = mSpriteRadii.iterator();
			Iterator<PointF> vectorsIter = mSpriteVectors.iterator();
			Iterator<PointF> rotationIter = mSpriteRotations.iterator();
			Paint paint = new Paint();
			paint.setColor(0xffffffff);
			paint.setAlpha(alpha);

			while (spritesIter.hasNext() && pointsIter.hasNext() && radiiIter.hasNext() && vectorsIter.hasNext() && rotationIter.hasNext()) {
				Drawable sprite = spritesIter.next();
				PointF point = pointsIter.next();
				PointF radius = radiiIter.next();
				PointF vector = vectorsIter.next();
				PointF rotation = rotationIter.next();
				// The sprite is fitted to a square of side radius.x with its top-left at the
				// position, then rotated about the square's centre. Save and restore stop the
				// rotation from carrying over to the next sprite.
				sprite.setBounds((int)point.x, (int)point.y, (int)(point.x + radius.x), (int)(point.y + radius.x));
				canvas.save();
				canvas.rotate(rotation.x, point.x + radius.x / 2.0f, point.y + radius.x / 2.0f);
				sprite.draw(canvas);
				canvas.restore();
			}
		}
    }
	
	public void moveSprites(View view) {
		if (view != null && mSpritePoints != null && mSpriteRadii != null && mSpriteVectors != null && mSpriteRotations != null) {
			int width = view.getWidth();
			int height = view.getHeight();
			Iterator<PointF> pointsIter = mSpritePoints.iterator();
			Iterator<PointF> radiiIter = mSpriteRadii.iterator();
			Iterator<PointF> vectorsIter = mSpriteVectors.iterator();
			Iterator<PointF> rotationIter = mSpriteRotations.iterator();
			
			while (pointsIter.hasNext() && radiiIter.hasNext() && vectorsIter.hasNext() && rotationIter.hasNext()) {
				PointF point = pointsIter.next();
				PointF radius = radiiIter.next();
				PointF vector = vectorsIter.next();
				PointF rotation = rotationIter.next();
				point.x += vector.x;
				point.y += vector.y;
				// One wrap per axis is enough because a step is at most 2.5 pixels, so x of -1.5
				// in a 160-wide view becomes 158.5.
				if (point.x < 0.0f) {
					point.x += width;
				}
				if (point.x > width) {
					point.x -= width;
				}
				if (point.y < 0.0f) {
					point.y += height;
				}
				if (point.y > height) {
					point.y -= height;
				}
				radius.x += radius.y;
				// Size bounces by clamping and reversing the step: 43 plus 1.5 gives 44.5, which
				// is set to 44, and the step becomes -1.5.
				if (radius.x < 12.0f) {
					radius.x = 12.0f;
					radius.y = -radius.y;
				}
				if (radius.x > 44.0f) {
					radius.x = 44.0f;
					radius.y = -radius.y;
				}
				rotation.x += rotation.y;
				// Keeps the angle in [0, 360), so 359 plus 3 gives 362, which becomes 2.
				while (rotation.x < 0.0f) {
					rotation.x += 360.0f;
				}
				while (rotation.x >= 360.0f) {
					rotation.x -= 360.0f;
				}
			}
		}
	}
}

/*
 * Checks that Sprites loads, draws and moves its sprites, under Robolectric with native graphics
 * so that frames drawn into a Bitmap hold real pixels to compare. The helpers give a 160 by 160
 * view to move within and a 160 by 160 frame to draw into. The tests trace single moves through
 * wrapping, bouncing and turning, and check the cases with no sprites.
 */
package com.raltetia.wimm.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpritesTest {
	static View screen() {
		View view = new View(RuntimeEnvironment.getApplication());
		// The wrap results the tests expect, such as 159 coming back as 1, depend on this 160 by
		// 160 size.
		view.layout(0, 0, 160, 160);
		return view;
	}

	static Sprites sprites(int count) {
		Sprites sprites = new Sprites(RuntimeEnvironment.getApplication().getResources(), count);
		sprites.addSpriteResourceID(android.R.drawable.star_big_on);
		sprites.addSpriteResourceID(android.R.drawable.ic_delete);
		sprites.loadSprites();
		return sprites;
	}

	static Bitmap draw(Sprites sprites) {
		Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		sprites.drawSprites(new Canvas(bitmap), 255);
		return bitmap;
	}

	@Test
	public void loadsDrawsAndMovesSprites() {
		Sprites sprites = sprites(3);
		assertEquals(3, sprites.mSprites.size());
		// Three sprites from two ids: the third is expected to reuse the first id's drawable.
		assertEquals(sprites.mSprites.get(0).getConstantState(), sprites.mSprites.get(2).getConstantState());
		Bitmap before = draw(sprites);
		// A freshly created ARGB_8888 bitmap is fully transparent, so this proves something was
		// painted.
		assertFalse(before.sameAs(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
		sprites.moveSprites(screen());
		assertFalse(before.sameAs(draw(sprites)));
	}

	@Test
	public void spritesWrapBounceAndTurnWithinRange() {
		Sprites sprites = sprites(1);
		PointF point = sprites.mSpritePoints.get(0);
		PointF vector = sprites.mSpriteVectors.get(0);
		PointF radius = sprites.mSpriteRadii.get(0);
		PointF rotation = sprites.mSpriteRotations.get(0);
		// On the 160 wide screen, x 159 plus 2 passes the right edge and is expected back at 1,
		// and y 1 minus 2 passes the top and comes back at 159.
		point.set(159, 1);
		vector.set(2, -2);
		// Radius x grows by its step to 44, the top of its range, so the step is expected to flip
		// to -2.
		radius.set(43, 2);
		// Rotation 355 plus 10 is 365, expected to wrap to 5.
		rotation.set(355, 10);
		sprites.moveSprites(screen());
		assertEquals(1, point.x, 0.001);
		assertEquals(159, point.y, 0.001);
		assertEquals(44, radius.x, 0.001);
		assertEquals(-2, radius.y, 0.001);
		assertEquals(5, rotation.x, 0.001);
		// Mirror case: x 1 minus 2 wraps to 159, y 159 plus 2 wraps to 1, and radius 13 minus 2
		// reaches the floor of 12, flipping the step to 2.
		point.set(1, 159);
		vector.set(-2, 2);
		radius.set(13, -2);
		sprites.moveSprites(screen());
		assertEquals(159, point.x, 0.001);
		assertEquals(1, point.y, 0.001);
		assertEquals(12, radius.x, 0.001);
		assertEquals(2, radius.y, 0.001);
		// A hundred further moves must keep the radius within 12 to 44, the rotation below 360 and
		// the point on screen.
		for (int i = 0; i < 100; i++) {
			sprites.moveSprites(screen());
			assertTrue(radius.x >= 12 && radius.x <= 44);
			assertTrue(rotation.x >= 0 && rotation.x < 360);
			assertTrue(point.x >= 0 && point.x <= 160 && point.y >= 0 && point.y <= 160);
		}
	}

	@Test
	public void noSpritesWithoutIdsOrResources() {
		Sprites noIds = new Sprites(RuntimeEnvironment.getApplication().getResources(), 4);
		noIds.loadSprites();
		// Null Resources with an id queued must load nothing, just as having no ids does.
		Sprites noResources = new Sprites(null, 4);
		noResources.addSpriteResourceID(android.R.drawable.star_big_on);
		noResources.loadSprites();
		assertTrue(noIds.mSprites.isEmpty());
		assertTrue(noResources.mSprites.isEmpty());
		assertTrue(draw(noIds).sameAs(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888)));
	}
}

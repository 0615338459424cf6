/*
 * Checks commenting on an order. The first test places and serves an order, goes from its details
 * to the comment screen, picks a star, a grade and a text, and submits. It then checks that the
 * details and the shop introduction both show the review. The second test submits with no text and
 * expects a refusal. Screens are built directly from intents that match what their callers pass.
 * Robolectric only records started activities, so results are handed back with receiveResult.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.ShopOrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A served order is commented with stars, 好/中/差 and a text; the shop shows it. */
@RunWith(RobolectricTestRunner.class)
public class OrderCommentTest {

	@Test
	public void aServedOrderIsRatedAndItsShopShowsTheReview() throws Exception {
		TestSupport.loginNewUser("点评人");
		// An offline-pay order at shop 4, served at once so that the details offer a comment.
		String order = ShopOrderSteps.placeOrder(4, ShopOrderSteps.addCar(), "OFFLINE", "102a1a78.0a");
		ShopOrderSteps.serve(order);
		// the order's details lead to the comment screen
		Intent served = new Intent().putExtra("ordernum", order).putExtra("status", 5).putExtra("payWay", "OFFLINE")
				.putExtra("canshow", false).putExtra("headurl", "http://api.example/files/shop.png");
		ActivityLookOrderDetails d = Robolectric.buildActivity(ActivityLookOrderDetails.class, served).setup().get();
		// The button text switches to the comment label only after the order details reply has
		// been handled.
		TestSupport.waitFor(() -> text(d, R.id.confirm_orders_bt).equals("去评价"));
		d.findViewById(R.id.confirm_orders_bt).performClick();
		IntentForResult open = shadowOf(d).getNextStartedActivityForResult();
		assertEquals("罗湖美车坊", open.intent.getStringExtra("name"));

		ActivityOrderComment c = Robolectric.buildActivity(ActivityOrderComment.class, open.intent).setup().get();
		assertEquals("店名：罗湖美车坊", text(c, R.id.sellername));
		assertEquals("订单号：" + order, text(c, R.id.ordernum));
		// Tapping this star lights it and leaves the next one gray. The shop later shows star 4
		// lit and star 5 gray for this review.
		c.findViewById(R.id.imageView8).performClick();
		assertEquals(R.drawable.lstar_good, shadowOf(((ImageView) c.findViewById(R.id.imageView8)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.lstar_gray, shadowOf(((ImageView) c.findViewById(R.id.imageView9)).getDrawable()).getCreatedFromResId());
		((RadioButton) c.findViewById(R.id.radio1)).setChecked(true);
		((EditText) c.findViewById(R.id.editText1)).setText("打蜡均匀，价格公道");
		c.findViewById(R.id.button1).performClick();
		// Submitting is asynchronous; the screen finishes only after the backend accepts the
		// comment.
		TestSupport.waitFor(c::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Passing the comment screen's RESULT_OK back makes the details screen finish.
		shadowOf(d).receiveResult(open.intent, shadowOf(c).getResultCode(), null);
		assertTrue(d.isFinishing());

		// Reopening the details with the same intent now shows the review text, and the button
		// becomes the return button.
		ActivityLookOrderDetails again = Robolectric.buildActivity(ActivityLookOrderDetails.class, served).setup().get();
		TestSupport.waitFor(() -> again.findViewById(R.id.text_pingjia).getVisibility() == View.VISIBLE);
		assertEquals("评    价:打蜡均匀，价格公道", text(again, R.id.text_pingjia));
		assertEquals("返回", text(again, R.id.confirm_orders_bt));

		SellerIntroduceActivity intro = Robolectric.buildActivity(SellerIntroduceActivity.class, new Intent().putExtra("shopid", 4)).setup().get();
		TestSupport.waitFor(() -> text(intro, R.id.seller_intro_name).equals("罗湖美车坊"));
		// The newest review is the first child of the container, so index 0 holds this comment.
		View newest = ((ViewGroup) intro.findViewById(R.id.container_ll)).getChildAt(0);
		assertEquals("打蜡均匀，价格公道", text(newest, R.id.order_item_price));
		assertEquals("点评人", text(newest, R.id.order_time_tv));
		assertEquals(R.drawable.lstar_good, shadowOf(((ImageView) newest.findViewById(R.id.lstar4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.lstar_gray, shadowOf(((ImageView) newest.findViewById(R.id.lstar5)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anEmptyCommentIsRefused() {
		// No order is placed. This screen is expected to refuse before any request goes out.
		Intent it = new Intent().putExtra("ordersn", "20300102100000005").putExtra("headurl", "").putExtra("name", "龙岗车之家");
		ActivityOrderComment c = Robolectric.buildActivity(ActivityOrderComment.class, it).setup().get();
		// A star is chosen but no text is entered, so only the empty text can cause the refusal.
		c.findViewById(R.id.imageView9).performClick();
		c.findViewById(R.id.button1).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the refusal toast.
		assertFalse(c.isFinishing());
	}
}

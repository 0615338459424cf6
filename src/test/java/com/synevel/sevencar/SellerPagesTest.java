/*
 * Opens shop 1 through SellerDetailOrderTest.openShop and follows what its views start: the head
 * picture starts the full-screen viewer with the sellerpic flag and the shop id, the details
 * button starts the introduction, and a service row starts the web page with that service's id.
 * Started intents are read with ShopOrderSteps.started, and the started screen is then built from
 * that intent to check what it loads. The album screen is built directly from a shop id and name.
 * Loaded content arrives after setup, so each check of it waits by polling.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.ShopOrderSteps.serviceRow;
import static com.synevel.sevencar.ShopOrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shop's pictures, its introduction with reviews, a service's page, and the album screen. */
@RunWith(RobolectricTestRunner.class)
public class SellerPagesTest {

	@Test
	public void headPictureOpensTheShopPicturesFullScreen() {
		SellerDetailActivity a = SellerDetailOrderTest.openShop(1, "福田快洗中心");
		a.findViewById(R.id.seller_head_pic).performClick();
		Intent it = ShopOrderSteps.started(a, ActivityLookImg.class);
		assertTrue(it.getBooleanExtra("sellerpic", false));
		assertEquals(1, it.getIntExtra("shopid", 0));
		ActivityLookImg look = Robolectric.buildActivity(ActivityLookImg.class, it).setup().get();
		ViewPager pager = (ViewPager) look.findViewById(R.id.viewpager1);
		// The pager fills after setup, so its count is polled; two pictures are expected for shop
		// 1.
		TestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
	}

	@Test
	public void detailsOpenTheIntroductionWithTheReviews() throws Exception {
		TestSupport.loginNewUser("老车主");
		// The review exists before the shop opens; entry 101a1a30.0a is split on "a" into service
		// 101, quantity 1 and price 30.0.
		ShopOrderSteps.ratedOrder(1, ShopOrderSteps.addCar(), "101a1a30.0a", 5, "GOOD", "洗得很干净，还送了香薰");
		SellerDetailActivity a = SellerDetailOrderTest.openShop(1, "福田快洗中心");
		a.findViewById(R.id.shop_details_iv).performClick();
		Intent it = ShopOrderSteps.started(a, SellerIntroduceActivity.class);
		assertEquals(1, it.getIntExtra("shopid", 0));
		SellerIntroduceActivity intro = Robolectric.buildActivity(SellerIntroduceActivity.class, it).setup().get();
		TestSupport.waitFor(() -> text(intro, R.id.seller_intro_name).equals("福田快洗中心"));
		assertEquals("营业时间: 08:30-20:00", text(intro, R.id.seller_sevice_time_tv));
		assertEquals("0755-88000001", text(intro, R.id.seller_phone_tv));
		assertEquals("   专业洗车二十年", text(intro, R.id.seller_intro_comment_tv));

		// the user's review of shop 1, and a count that matches the rows
		ViewGroup reviews = (ViewGroup) intro.findViewById(R.id.container_ll);
		// The label is compared with the rows actually shown, so the check holds however many
		// reviews shop 1 has.
		assertEquals("已评价 " + reviews.getChildCount() + "条", text(intro, R.id.seller_intro_comment_count_tv));
		boolean found = false;
		for (int i = 0; i < reviews.getChildCount(); i++) {
			View row = reviews.getChildAt(i);
			// other users' reviews of shop 1 may say the same
			if (text(row, R.id.order_item_price).equals("洗得很干净，还送了香薰") && text(row, R.id.order_time_tv).equals("老车主")) {
				found = true;
				// The review was posted with grade 5, so its fifth star must be the lstar_good
				// picture.
				assertEquals(R.drawable.lstar_good, shadowOf(((ImageView) row.findViewById(R.id.lstar5)).getDrawable()).getCreatedFromResId());
			}
		}
		assertTrue(found);
	}

	@Test
	public void aServiceRowOpensTheServicePage() {
		SellerDetailActivity a = SellerDetailOrderTest.openShop(1, "福田快洗中心");
		serviceRow(a, "小保养").performClick();
		Intent it = ShopOrderSteps.started(a, ActivityWebview.class);
		assertEquals("service", it.getStringExtra("name"));
		assertEquals(201, it.getIntExtra("id", 0));
	}

	@Test
	public void albumScreenShowsTheShopPictures() {
		Intent it = new Intent().putExtra("shopid", 2).putExtra("shopname", "南山汽车保养店");
		ActivitySellerPics pics = Robolectric.buildActivity(ActivitySellerPics.class, it).setup().get();
		assertEquals("南山汽车保养店", text(pics, R.id.name));
		ImageView first = (ImageView) pics.findViewById(R.id.imageView2);
		ImageView second = (ImageView) pics.findViewById(R.id.imageView3);
		// Pictures come only as the clock moves, so the wait idles the looper; the fourth view
		// must then still be empty, since two pictures are expected.
		ShopOrderSteps.waitWhileTimePasses(() -> first.getDrawable() != null && second.getDrawable() != null);
		assertEquals(null, ((ImageView) pics.findViewById(R.id.imageView4)).getDrawable());
		assertEquals("南山汽车保养店", text(pics, R.id.name));
	}
}

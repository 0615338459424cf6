/*
 * Checks favourites. The star on SellerDetailActivity adds or removes the shop on the server, in
 * the local collection table and in the session count, and ActivityMyCollections lists, opens and
 * deletes favourites. localCollectId reads the table directly to see the server id the app stored,
 * and starDrawable reads which image the star shows. Some favourites are added by posting to
 * collect/myAdd, and a removal is checked by posting to collect/myDelete, so the server's state is
 * compared with the screens. The last test shows that unstarring a shop opened from the list
 * finishes it with RESULT_OK, which makes the list reload.
 */
package com.synevel.sevencar;

import static com.synevel.sevencar.ShopOrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldevia.sevencar.R;
import com.synevel.TestSupport;
import com.synevel.config.MySession;
import com.synevel.database.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The shop's star adds and removes a favourite; the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class SellerFavouriteTest {

	/** the server's favourite id kept in the local collection table for the shop, or null */
	static String localCollectId(int shopId) {
		// Opens a fresh DatabaseHelper on the application context, and try-with-resources closes
		// the cursor. Only the first matching row is read, and no row gives null.
		try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select collectionid from collection where shopid=?", new String[] {String.valueOf(shopId)})) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	static int starDrawable(Activity a) {
		// The resource id the drawable was created from tells the filled star from the empty one.
		return shadowOf(((ImageView) a.findViewById(R.id.seller_sc_star_iv)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theStarAddsAndRemovesTheShop() throws Exception {
		TestSupport.loginNewUser("收藏");
		SellerDetailActivity a = SellerDetailOrderTest.openShop(3, "宝安轮胎专家");
		assertEquals(R.drawable.shoucang_empty, starDrawable(a));
		a.findViewById(R.id.seller_list_collection_bt).performClick();
		TestSupport.waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.shoucang_real, starDrawable(a));
		// The session count follows each change: 1 after adding and 0 after removing.
		assertEquals(1, MySession.getInstance().collects);
		String collectId = localCollectId(3);

		// the list shows it under the server's id that the table keeps
		ActivityMyCollections list = Robolectric.setupActivity(ActivityMyCollections.class);
		ListView lv = (ListView) list.findViewById(R.id.search_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(lv) == 1);
		assertEquals("宝安轮胎专家", text(ShopOrderSteps.row(lv, 0), R.id.find_item_shopname_tv));

		a.findViewById(R.id.seller_list_collection_bt).performClick();
		TestSupport.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.shoucang_empty, starDrawable(a));
		assertEquals(0, MySession.getInstance().collects);
		assertEquals(null, localCollectId(3));
		// Deleting the stored id again through the API must return the code asserted below. This
		// shows the removal reached the server and not only the local table.
		JSONObject again = TestSupport.post("collect/myDelete", new JSONObject().put("usersn", MySession.getInstance().usersn)
				.put("collectId", Integer.parseInt(collectId)));
		assertEquals("the server no longer has it", "400303", again.getString("code"));
	}

	@Test
	public void theStarAsksForLoginWhenLoggedOut() {
		TestSupport.logout();
		SellerDetailActivity a = SellerDetailOrderTest.openShop(3, "宝安轮胎专家");
		a.findViewById(R.id.seller_list_collection_bt).performClick();
		assertEquals("您还没有登录，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shoucang_empty, starDrawable(a));
	}

	@Test
	public void favouritesListDeletesInEditModeAndOpensTheShop() throws Exception {
		String mobile = TestSupport.registerUser("收藏夹");
		TestSupport.login(mobile, "abc123");
		// Shops 1 and 4 are added through the API without the screens; any code other than 200000
		// fails with the reply text.
		for (int shopId : new int[] {1, 4}) {
			JSONObject reply = TestSupport.post("collect/myAdd", new JSONObject().put("usersn", MySession.getInstance().usersn).put("shopId", shopId));
			assertEquals(reply.toString(), "200000", reply.getString("code"));
		}
		// The second login is what sets the count, which the API calls alone do not change in the
		// session.
		TestSupport.login(mobile, "abc123");
		assertEquals("the login counts them", 2, MySession.getInstance().collects);

		ActivityMyCollections list = Robolectric.setupActivity(ActivityMyCollections.class);
		ListView lv = (ListView) list.findViewById(R.id.search_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(lv) == 2);
		// The row is found by shop name instead of by a fixed index.
		int fourth = ShopOrderSteps.position(lv, R.id.find_item_shopname_tv, "罗湖美车坊");
		assertEquals("【罗湖区】罗湖区人民南路66号", text(ShopOrderSteps.row(lv, fourth), R.id.find_item_address_tv));

		ShopOrderSteps.tap(lv, fourth);
		IntentForResult shop = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(SellerDetailActivity.class.getName(), shop.intent.getComponent().getClassName());
		assertEquals(4, shop.intent.getIntExtra("shopid", 0));
		// fromoc marks the shop screen as opened from the favourites list.
		assertTrue(shop.intent.getBooleanExtra("fromoc", false));

		// button1 switches the list into edit mode, and its label then reads 取消. Each row's own
		// button1 deletes that favourite.
		list.findViewById(R.id.button1).performClick();
		assertEquals("取消", text(list, R.id.button1));
		// A freshly built row view is clicked, and its delete still drops the list to one row and
		// the session count to 1.
		lv.getAdapter().getView(fourth, null, lv).findViewById(R.id.button1).performClick();
		TestSupport.waitFor(() -> ShopOrderSteps.count(lv) == 1);
		assertEquals(-1, ShopOrderSteps.position(lv, R.id.find_item_shopname_tv, "罗湖美车坊"));
		assertEquals(1, MySession.getInstance().collects);
		assertFalse(list.isFinishing());
	}

	@Test
	public void unstarringAShopOpenedFromTheFavouritesClosesItAndTheListReloads() throws Exception {
		TestSupport.loginNewUser("取消收藏");
		SellerDetailActivity first = SellerDetailOrderTest.openShop(5, "龙岗车之家");
		first.findViewById(R.id.seller_list_collection_bt).performClick();
		TestSupport.waitFor(() -> "添加收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		ActivityMyCollections list = Robolectric.setupActivity(ActivityMyCollections.class);
		ListView lv = (ListView) list.findViewById(R.id.search_lv);
		TestSupport.waitFor(() -> ShopOrderSteps.count(lv) == 1);
		ShopOrderSteps.tap(lv, 0);
		IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		SellerDetailActivity shop = Robolectric.buildActivity(SellerDetailActivity.class, open.intent).setup().get();
		TestSupport.waitFor(() -> text(shop, R.id.order_detail_seller_detail_name).equals("龙岗车之家"));
		assertEquals(R.drawable.shoucang_real, starDrawable(shop));
		shop.findViewById(R.id.seller_list_collection_bt).performClick();
		// A shop opened from the favourites finishes with RESULT_OK when unstarred. Handing that
		// result to the list makes it reload down to zero rows.
		TestSupport.waitFor(shop::isFinishing);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());

		shadowOf(list).receiveResult(open.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
		TestSupport.waitFor(() -> ShopOrderSteps.count(lv) == 0);
	}
}

/*
 * Wraps the app's remote API calls. Each static method builds an Xapi request with the shared
 * context, adds parameters, runs a named server method, and turns the raw reply into a bean whose
 * err_code tells the caller the outcome. Simple calls hand the reply to nomalBean or
 * nomalBeanDispatch from the parent class. Chapter, catalogue, shelf and update calls parse
 * JsonData.Response themselves and write to storage or the content provider. Local codes are -1
 * for no reply, an unparsable reply or missing data, and -2 for no SD card or a failed chapter
 * write; any other non-zero server code is copied into the bean.
 */
package cn.xs8.app.network;

import android.content.ContentValues;

import cn.xs8.app.Xs8_Application;
import cn.xs8.app.content.AddFavorite;
import cn.xs8.app.content.AppVersion;
import cn.xs8.app.content.BeanParent;
import cn.xs8.app.content.Book;
import cn.xs8.app.content.BookChapterPunch;
import cn.xs8.app.content.BookShelfCase;
import cn.xs8.app.content.BookUpdate;
import cn.xs8.app.content.Comment;
import cn.xs8.app.content.DelFavorite;
import cn.xs8.app.content.Feedback;
import cn.xs8.app.content.JsonData;
import cn.xs8.app.content.PayBean;
import cn.xs8.app.content.QQBean;
import cn.xs8.app.content.Reward;
import cn.xs8.app.content.SystemPop;
import cn.xs8.app.content.User;
import cn.xs8.app.content.UserMobile;
import cn.xs8.app.content.UserPunch;
import cn.xs8.app.dao.DataCenter;
import cn.xs8.app.dao.DataCenterHelper;
import cn.xs8.app.global.AppConfig;
import cn.xs8.app.utils.FileUtil;
import cn.xs8.app.utils.GeneralUtil;
import cn.xs8.app.utils.MD5util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpInterfaceWrap extends HttpInterface {

	/**
	 * Fetches the comma-separated chapters in tids and stores each one as bytes through
	 * saveVipChapter. err_code is 0 only when every id got a chapter and every write succeeded. It
	 * stops at the first missing id (-1) or failed write (-2), and chapters saved before that
	 * point stay on disk.
	 */
	protected static Book book_Get_Vip(String bid, String tids, String uid) {

		Book book = new Book();
		Xapi api = new Xapi();

		api.setContext(getContext());
		api.addParam("bid", bid);
		api.addParam("tids", tids);
		api.addParam("uid", uid);
		String result = null;
		// The server method name depends on AppConfig.TAG: two TAG values use the dotted form and
		// every other value uses the underscore form.
		if (AppConfig.TAG == 16711681 || AppConfig.TAG == 16711683) {
			result = api.run("book.chapter.get.vip", true);
		} else {
			result = api.run("book.chapter.get_vip", true);
		}

		if (result == null) {
			book.setErr_code(-1);
			return book;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);

		if (response == null) {
			book.setErr_code(-1);
			return book;
		} else if (response.getErr_code() == 0) {

			// The SD card is checked before the body is unpacked, so with no card the downloaded
			// reply is dropped and -2 is returned.
			if (!FileUtil.hasSdcard()) {
				book.setErr_code(-2);
				return book;
			}

			// The response body is read as a map from chapter id to that chapter's JSON text.
			Map map = FastJsonHelper.getMapStr(response.getResponse());

			if (map == null || map.size() == 0) {
				book.setErr_code(-1);
				return book;
			}

			// Every id in tids must be a key of the map. For example, with tids "12,13" and a map
			// holding only "12", chapter 12 is saved and then the method returns -1.
			String[] str = tids.split(",");

			saveVipFor: for (int i = 0; i < str.length; i++) {
				String chapter = (String) map.get(str[i]);
				if (chapter == null) {
					book.setErr_code(-1);
					return book;
				}

				// Each chapter is rewrapped as a one-key object under its own id, so id 12 with
				// body {...} is stored as {"12":{...}}.
				chapter = "{\"" + str[i] + "\":" + chapter + "}";

				if (!saveVipChapter(bid, str[i], chapter.getBytes())) {
					book.setErr_code(-2);
					return book;
				}

			}

			book.setErr_code(0);
			return book;
		} else {
			book.setErr_code(response.getErr_code());
			book.setErr_msg(response.getErr_msg());
			return book;
		}

	}

	/**
	 * Follows the same flow as book_Get_Vip for ordinary chapters. It sends no uid, runs with
	 * false, and saves text through saveChapter; bid is set on the Book before the request.
	 */
	protected static Book book_chapter_get(String bid, String tids) {

		Book book = new Book();
		book.setBid(bid);
		Xapi api = new Xapi();

		api.setContext(getContext());
		api.addParam("bid", bid);
		api.addParam("tids", tids);
		String result = api.run("book.chapter.get", false);

		if (result == null) {
			book.setErr_code(-1);
			return book;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);

		if (response == null) {
			book.setErr_code(-1);
			return book;
		} else if (response.getErr_code() == 0) {

			if (!FileUtil.hasSdcard()) {
				book.setErr_code(-2);
				return book;
			}

			Map<String, String> map = FastJsonHelper.getMapStr(response.getResponse());

			if (map == null || map.size() == 0) {
				book.setErr_code(-1);
				return book;
			}

			String[] tidArray = tids.split(",");

			saveFor: for (int i = 0; i < tidArray.length; i++) {
				String chapter = map.get(tidArray[i]);
				if (chapter == null) {
					book.setErr_code(-1);
					return book;
				}

				chapter = "{\"" + tidArray[i] + "\":" + chapter + "}";

				if (!saveChapter(bid, tidArray[i], chapter)) {
					book.setErr_code(-2);
					return book;
				}

			}

			book.setErr_code(0);
			return book;
		} else {
			book.setErr_code(response.getErr_code());
			book.setErr_msg(response.getErr_msg());
			return book;
		}

	}

	/**
	 * Downloads a book's catalogue and passes the response body unchanged to saveCatalogues. It
	 * returns 0 when that save succeeds, -1 when the save or the reply fails, and -2 without an SD
	 * card.
	 */
	protected static Book book_chapter_list(String bid) {

		Book book = new Book();
		book.setBid(bid);
		Xapi api = new Xapi();

		api.setContext(getContext());
		api.addParam("bid", bid);
		String result = api.run("book.chapter.list");

		if (result == null) {
			book.setErr_code(-1);
			return book;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);

		if (response == null) {
			book.setErr_code(-1);
			return book;
		} else if (response.getErr_code() == 0) {

			if (!FileUtil.hasSdcard()) {
				book.setErr_code(-2);
				return book;
			}

			if (saveCatalogues(bid, response.getResponse())) {
				book.setErr_code(0);
				return book;
			} else {
				book.setErr_code(-1);
				return book;
			}

		} else {
			book.setErr_code(response.getErr_code());
			book.setErr_msg(response.getErr_msg());
			return book;
		}

	}

	/**
	 * Asks the server about the books in bids, then walks every book stored locally and acts only
	 * on those whose bid is a key in the reply.
	 */
	protected static BookUpdate book_check_updata(String bids) {
		BookUpdate update = new BookUpdate();

		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("bids", bids);
		String result = api.run("book.checkupdate");

		if (result == null) {
			update.setErr_code(-1);
			return update;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);
		if (response == null) {
			update.setErr_code(-1);
			return update;
		} else if (response.getErr_code() == 0) {
			// A body that yields no JSON object returns the bean as created, with no error code
			// set here.
			JSONObject jsonObj = getJsonObject(response.getResponse(), false);
			if (null == jsonObj) {
				return update;
			}

			// An empty local shelf ends the method, so no rows are updated.
			ArrayList<Book> all = DataCenterHelper.getAllBook(getContext());

			if (all == null || all.size() <= 0) {
				return update;
			}
			for (int i = 0; i < all.size(); i++) {
				ContentValues values = new ContentValues();

				if (jsonObj.has(all.get(i).getBid())) {
					try {
						update = FastJsonHelper.getObject(jsonObj.getString(all.get(i).getBid()),
								BookUpdate.class);

						if (update == null || update.getDateline() == null) {
							continue;
						}

						// Both pubtime and dateline go through Integer.valueOf, so they must be
						// decimal integer strings. A stored "1400" against a dateline of "1500"
						// sets is_update to 1 and pubtime to 1500, while equal values change
						// nothing.
						if (all.get(i).getPubtime() != null
								&& (Integer.valueOf(all.get(i).getPubtime()) < Integer.valueOf(update.getDateline()))) {
							values.put("is_update", 1);

							values.put("pubtime", update.getDateline());

							// Rows are chosen by the id column matching the book's bid.
							getContext().getContentResolver().update(DataCenter.Book.CONTENT_URI, values,
									"id = " + all.get(i).getBid(), null);
						} else if (all.get(i).getPubtime() == null) {
							values.put("pubtime", update.getDateline());

							getContext().getContentResolver().update(DataCenter.Book.CONTENT_URI, values,
									"id = " + all.get(i).getBid(), null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			return update;

		} else {
			update.setErr_code(response.getErr_code());
			return update;
		}

	}

	/**
	 * Parses the reply into a Book and writes it into local storage under bid only when no error
	 * was reported.
	 */
	protected static Book book_info(String bid) {
		Book book = new Book();
		Xapi api = new Xapi();

		api.setContext(getContext());
		api.addParam("bid", bid);
		String result = api.run("book.info");

		book = nomalBean(book, result, Book.class);
		if (!book.isErr()) {
			DataCenterHelper.updateBookInfo(getContext(), bid, book);
		}

		return book;

	}

	/**
	 * Buys the chapters in tids with points, sending the device id. The body is a BookChapterPunch
	 * whose chapters field holds the id-to-chapter map. Once the server reports success, the
	 * result is 0 even when no BookChapterPunch comes back.
	 */
	protected static Book book_punch(String bid, String tids) {

		Book book = new Book();
		book.setBid(bid);
		Xapi api = new Xapi();

		api.setContext(getContext());
		api.addParam("bid", bid);
		api.addParam("tids", tids);
		api.addParam("device_id", Xs8_Application.getPhoneDeviceId());
		String result = api.run("book.pointpurchase", true);

		if (result == null) {
			book.setErr_code(-1);
			return book;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);

		if (response == null) {
			book.setErr_code(-1);
			return book;
		} else if (response.getErr_code() == 0) {

			BookChapterPunch chapterPunch = FastJsonHelper.getObject(response.getResponse(), BookChapterPunch.class);
			if (chapterPunch == null) {
				book.setErr_code(0);
				return book;
			}

			Map map = FastJsonHelper.getMapStr(chapterPunch.getChapters());

			if (map == null || map.size() == 0) {
				book.setErr_code(-1);
				return book;
			}

			String[] str = tids.split(",");

			saveFor: for (int i = 0; i < str.length; i++) {
				String chapter = (String) map.get(str[i]);
				if (chapter == null) {
					// A missing id ends the loop; chapters saved before it are kept and 0 is still
					// returned.
					break saveFor;
				}

				chapter = "{\"" + str[i] + "\":" + chapter + "}";

				if (!saveVipChapter(bid, str[i], chapter.getBytes())) {
				}

			}

			book.setErr_code(0);
			return book;
		} else {
			book.setErr_code(response.getErr_code());
			return book;
		}

	}

	/**
	 * Requests a payment pre-order; a null bankcode is sent as an empty string. money is copied
	 * into the returned bean after parsing, so it is set whatever the server answered.
	 */
	protected static PayBean sys_Alipy_Order(String uid, String username, String money, String bankcode) {
		PayBean bean = new PayBean();
		Xapi api = new Xapi();

		api.addParam("uid", uid);
		api.addParam("username", username);
		api.addParam("money", money);
		api.addParam("bankcode", bankcode == null ? "" : bankcode);
		api.setContext(getContext());
		String result = api.run("sys.alipay_pre_order", true);
		bean = nomalBean(bean, result, PayBean.class);
		bean.setManey(money);

		return bean;
	}

	/**
	 * nomalBeanDispatch fills pop in place. On success the raw response body is written to the pop
	 * file, and any parse or write failure is swallowed while pop is still returned.
	 */
	protected static SystemPop sys_Pop() {
		SystemPop pop = new SystemPop();
		Xapi api = new Xapi();

		api.setContext(getContext());
		String result = api.run("sys.pop", false);

		nomalBeanDispatch(pop, result);
		if (!pop.isErr()) {
			try {
				String popJson = FastJsonHelper.getObject(result, JsonData.Response.class).getResponse();
				FileUtil.write(AppConfig.getPopDir(), AppConfig.getPopFile(), popJson.getBytes());
			} catch (Exception e) {

			}
		}
		return pop;
	}

	/**
	 * Same flow as sys_Alipy_Order for the other pay channel, returning a QQBean.TenPay with money
	 * copied in.
	 */
	protected static QQBean.TenPay sys_Tenpay_Order(String uid, String username, String money, String bankcode) {

		QQBean.TenPay bean = new QQBean.TenPay();
		Xapi api = new Xapi();

		api.addParam("uid", uid);
		api.addParam("username", username);
		api.addParam("money", money);
		api.addParam("bankcode", bankcode == null ? "" : bankcode);
		api.setContext(getContext());
		String result = api.run("sys.tenpay_pre_order", true);
		bean = nomalBean(bean, result, QQBean.TenPay.class);
		bean.setMoney(money);

		return bean;
	}

	// 检查版本
	protected static AppVersion sys_Version() {
		AppVersion version = new AppVersion();
		Xapi api = new Xapi();

		api.setContext(getContext());
		String result = api.run("sys.version", false);
		version = nomalBean(version, result, AppVersion.class);

		return version;
	}

	/**
	 * Methods that return BeanParent from nomalBeanDispatch(result) give callers only the error
	 * fields, not a typed payload.
	 */
	protected static BeanParent user_BindMobile(String uid, String mobile) {

		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("mobile", mobile);
		String result = api.run("user.bind_mobile", true);
		return nomalBeanDispatch(result);

	}

	protected static BeanParent user_ChangePass(String uid, String oldPass, String newPass) {
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("oldpassword", oldPass);
		api.addParam("password", newPass);
		String result = api.run("user.change_pass",true);
		return nomalBeanDispatch(result);
	}

	/**
	 * Fetches the user's balance and, only on success, saves the parsed User into local storage
	 * under uid.
	 */
	protected static User user_Coin(String uid) {
		User user = new User();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		String result = api.run("user.coin", true);
		user = nomalBean(user, result, User.class);
		if (!user.isErr()) {
			DataCenterHelper.updateUser(getContext(), uid, user);
		}
		return user;
	}

	protected static Comment user_Comment(String uid, String bid, String comment) {
		Comment commentBean = new Comment();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("bid", bid);
		api.addParam("content", comment);
		// The local user record is read before the request. For two TAG values its username is
		// added when the record exists; otherwise only uid, bid and content are sent.
		User userInfo = DataCenterHelper.getUserInfo(getContext(), uid);
		String requestResult = "";
		if (AppConfig.TAG == 16711683 || AppConfig.TAG == 16711681) {
			if (userInfo != null)
				api.addParam("username", userInfo.getUsername());
			requestResult = api.run("user.comment", true);
		} else {
			requestResult = api.run("user.comment", true);
		}
		commentBean = nomalBean(commentBean, requestResult, Comment.class);

		return commentBean;
	}

	/**
	 * Fetches the shelf as an object keyed by group id. Each group array that is present goes to
	 * saveUserfavorite with uid and that key, and the saved list is set on the matching field. The
	 * keys are "1", "2", "3", "998" and the AppConfig.getBookShelfNetworkIndex key, which fills
	 * list 7.
	 */
	protected static BeanParent user_Facorite_Get(String uid) {

		BookShelfCase bsc = new BookShelfCase();

		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		String result = api.run("user.favorite.get", true);

		if (result == null) {
			bsc.setErr_code(-1);
			return bsc;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);

		if (response == null) {
			bsc.setErr_code(-1);
			return bsc;
		} else if (response.getErr_code() == 0) {
			try {
				JSONObject object = getJsonObject(response.getResponse(), false);
				// A body that is not an object keeps the server's code (0 here) and carries a
				// message that no novels are favorited.
				if (null == object) {
					bsc.setErr_code(response.getErr_code());
					bsc.setErr_msg("没有收藏小说");
					return bsc;
				}

				if (object.has("1")) {
					bsc.setAppList1(saveUserfavorite(object.getJSONArray("1"), uid, "1"));
				}

				if (object.has("2")) {
					bsc.setAppList2(saveUserfavorite(object.getJSONArray("2"), uid, "2"));
				}

				if (object.has("3")) {
					bsc.setAppList3(saveUserfavorite(object.getJSONArray("3"), uid, "3"));
				}
				
				if (object.has(AppConfig.getBookShelfNetworkIndex())) {
                    bsc.setAppList7(saveUserfavorite(object.getJSONArray(AppConfig.getBookShelfNetworkIndex()), uid, AppConfig.getBookShelfNetworkIndex()));
                }

				if (object.has("998")) {
					bsc.setAppList998(saveUserfavorite(object.getJSONArray("998"), uid, "998"));
				}
				return bsc;

			} catch (JSONException e) {
				bsc.setErr_code(response.getErr_code());
				e.printStackTrace();
				return bsc;
			}

		} else {
			bsc.setErr_code(response.getErr_code());
			return bsc;
		}

	}

	protected static AddFavorite user_Favorite_Add(String uid, String bid) {

		AddFavorite bean = new AddFavorite();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("bid", bid);
		String result = api.run("user.favorite.add", true);
		bean = nomalBean(bean, result, AddFavorite.class);
		return bean;
	}

	/**
	 * bids may name several books in one call.
	 */
	protected static DelFavorite user_Favorite_Batchdel(String uid, String bids) {

		DelFavorite delFavorite = new DelFavorite();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("bids", bids);
		String result = api.run("user.favorite.batch_del", true);
		delFavorite = nomalBean(delFavorite, result, DelFavorite.class);
		return delFavorite;
	}

	protected static DelFavorite user_Favorite_Del(String uid, String bid) {

		DelFavorite delFavorite = new DelFavorite();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		String result = null;
		// Both branches send bid under the key "bids". Two TAG values call the single-delete
		// method and the rest call the batch method.
		if (AppConfig.TAG == 16711681 || AppConfig.TAG == 16711683) {
			api.addParam("bids", bid);

			result = api.run("user.favorite.del", true);
		} else {
			api.addParam("bids", bid);

			result = api.run("user.favorite.batch_del", true);
		}

		if (result == null) {
			delFavorite.setErr_code(-1);
			return delFavorite;
		}

		JsonData.Response response = FastJsonHelper.getObject(result, JsonData.Response.class);

		if (response == null) {
			delFavorite.setErr_code(-1);
			return delFavorite;
		} else if (response.getErr_code() == 0) {
			delFavorite.setErr_code(0);
		} else {
			delFavorite.setErr_code(response.getErr_code());
			delFavorite.setErr_msg(response.getErr_msg());
		}
		return delFavorite;
	}

	protected static Feedback user_Feedback(String uid, String content, String contact) {

		Feedback feedback = new Feedback();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("content", content);
		api.addParam("contact", contact);
		String result = api.run("user.feedback", true);
		feedback = nomalBean(feedback, result, Feedback.class);

		return feedback;
	}

	/***
	 * 用户登录
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return
	 */
	protected static User user_Login(String username, String password) {

		User user = new User();
		Xapi api = new Xapi();

		api.setContext(getContext());
		api.addParam("username", username);
		// The password is sent as given for two TAG values and as an MD5util hash for every other
		// value.
		if (AppConfig.TAG == 16711681) {
			api.addParam("password", password);
		} else if (AppConfig.TAG == 16711682) {
			api.addParam("password", MD5util.getMD5(password));
		} else if (AppConfig.TAG == 16711683) {
			api.addParam("password", password);
		} else {
			api.addParam("password", MD5util.getMD5(password));
		}

		String result = api.run("user.login", true);
		User bean = nomalBean(user, result, User.class);
		// On success the uid is saved as the current account before the user row is added, so both
		// reflect the same login.
		if (!bean.isErr()) {
			GeneralUtil.saveUid(getContext(), String.valueOf(bean.getUid()));// 记录登录账号的uid

			DataCenterHelper.addUser(getContext(), bean);
		}

		return bean;

	}

	protected static UserPunch user_Punch(String device_id) {

		UserPunch userPunch = new UserPunch();

		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("device_id", device_id);
		String result = api.run("user.punch", true);
		userPunch = nomalBean(userPunch, result, UserPunch.class);

		return userPunch;
	}

	/**
	 * 快速登录
	 * 
	 * @param outsite_uid
	 *            外站uid，为空时使用设备号
	 * @param outsite
	 *            外站
	 * @param username
	 *            用户名
	 * @param mobile
	 *            手机号
	 * @param invite_uid
	 *            邀请人uid
	 * @return
	 */
	protected static User user_Quick_Login(String outsite_uid, String outsite, String username, String mobile,
			String invite_uid) {

		User user = new User();
		Xapi api = new Xapi();
		api.setContext(getContext());
		// Apart from outsite_uid, every null argument is sent as an empty string.
		api.addParam("outsite_uid", (outsite_uid == null) ? Xs8_Application.getPhoneDeviceId() : outsite_uid);
		api.addParam("outsite", (outsite == null) ? "" : outsite);
		api.addParam("username", (username == null) ? "" : username);
		api.addParam("mobile", (mobile == null) ? "" : mobile);
		api.addParam("invite_uid", (invite_uid == null) ? "" : invite_uid);
		String result = api.run("user.quick_signup", true);

		User bean = nomalBean(user, result, User.class);

		// A successful quick signup is stored exactly like a login: the uid is saved, then the
		// user is added locally.
		if (!bean.isErr()) {

			GeneralUtil.saveUid(getContext(), String.valueOf(bean.getUid()));// 记录登录账号的uid

			DataCenterHelper.addUser(getContext(), bean);
		}

		return bean;

	}

	protected static Reward user_Reward(String uid, String bid, String cost) {

		Reward reward = new Reward();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("bid", bid);
		api.addParam("cost", cost);
		String result = api.run("user.reward", true);
		reward = nomalBean(reward, result, Reward.class);

		return reward;
	}

	/**
	 * The password is sent as given here, unlike the hashed form used by user_Login for most TAG
	 * values.
	 */
	protected static BeanParent user_Signup(String userName, String passWord) {

		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("username", userName);
		api.addParam("password", passWord);
		String result = api.run("user.signup", true);
		return nomalBeanDispatch(result);

	}

	protected static BeanParent user_UploadAvatar(String uid, String avatar) {

		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		api.addParam("avatar", avatar);
		String result = api.run("user.upload_avatar", true);
		return nomalBeanDispatch(result);
	}

	/**
	 * The reply is parsed into a UserMobile, but the declared return type is BeanParent, so
	 * callers must cast to read the number.
	 */
	protected static BeanParent user_getMobile(String uid) {
		UserMobile mobile = new UserMobile();
		Xapi api = new Xapi();
		api.setContext(getContext());
		api.addParam("uid", uid);
		String result = api.run("user.get_mobile", true);
		return nomalBean(mobile, result, UserMobile.class);
	}

}

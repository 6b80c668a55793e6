// Stand-in for the app's backend (its endpoints); StubServer starts it. Each answer is built from the request and the state.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.*;

/** The endpoints the app calls, keyed by their path after the app context. */
abstract class Api extends Core {
	Api(JSONObject data) {
		super(data);
	}

	void routes() {
		system();
		account();
		cars();
		stations();
		shop();
		selfHelp();
		cartAndOrders();
		membershipAndInsurance();
	}

	JSONObject version(Req r) {
		JSONObject v = copy(data.getJSONObject("version"));
		v.remove("file");
		v.put("isUpdate", r.i("versionCode", 0) < v.getIntValue("version"));
		return v;
	}

	static String mask(String mobile) { return mobile == null || mobile.length() < 11 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(7); }

	// ================= start, logs, dialogs, QR codes =================
	void system() {
		on("SysAction/initNew.do", r -> ok(jo("user", r.user == null ? null : userJson(r.user), "version", version(r))));
		on("SysAction/checkVersionNew.do", r -> ok(version(r)));
		on("HomeAction/homeAdvert.do", r -> {
			JSONObject ad = data.getJSONObject("adverts"), res = jo("activity", ad.get("activity"));
			int car = r.carId();
			for (String k : new String[]{"banner", "advert"}) {
				JSONArray a = new JSONArray();
				for (JSONObject x : list(ad.getJSONArray(k))) if (x.getJSONArray("CARS") == null || has(x.getJSONArray("CARS"), car)) a.add(x);
				res.put(k, a);
			}
			return ok(res);
		});
		on("SysAction/checkUpdateConfig.do", r -> {
			int vc = r.i("versionCode", 0), max = vc;
			JSONArray res = new JSONArray();
			for (JSONObject c : list(arr("configs")))
				if (c.getIntValue("VERSION") > vc) { res.add(jo("PATH", c.get("PATH"), "KEY", c.get("KEY"), "VALUE", c.get("VALUE"))); max = Math.max(max, c.getIntValue("VERSION")); }
			if (max > vc) res.add(jo("PATH", "SpUtils", "KEY", "UPDATEVERSIONCODE", "VALUE", String.valueOf(max)));
			return ok(res);
		});
		on("SysAction/baiduBind.do", r -> {
			JSONObject b = jo("baiduUserId", r.s("baiduUserId"), "baiduChannelId", r.s("baiduChannelId"), "clientId", r.s("clientId"), "imei", r.s("imei"),
					"USER_ID", r.user == null ? null : r.user.get("USER_ID"), "time", now());
			JSONArray binds = arr("baiduBinds");
			binds.removeIf(o -> String.valueOf(r.s("clientId")).equals(((JSONObject) o).getString("clientId")));
			binds.add(b);
			return ok();
		});
		Handler clientLog = r -> {
			JSONObject l = new JSONObject(new HashMap<>(r.p));
			l.remove("token");
			put(l, "path", r.path, "USER_ID", r.user == null ? null : r.user.get("USER_ID"), "time", now());
			logs.add(l);
			return ok();
		};
		on("SysAction/log.do", clientLog);
		on("SysAction/logNew.do", clientLog);
		on("PayAction/payLog.do", clientLog);
		on("SysAction/dialogRequest.do", r -> {
			JSONObject d = find(arr("dialogs"), "TYPEID", r.s("typeId"));
			JSONObject res = d == null ? null : d.getJSONObject(r.s("click", "NO"));
			return res == null ? fail("无效的操作") : ok(copy(res));
		});
		on("SysAction/submitQRCode.do", r -> {
			JSONObject q = find(arr("qrcodes"), "CODE", r.s("code"));
			if (q == null) return fail("无法识别的二维码");
			if ("JUMP".equals(q.getString("ACTION"))) return ok(jo("ACTION", "JUMP", "PATH", q.get("PATH"), "PARAMS", q.get("PARAMS")));
			JSONObject o = newOrder(r.need(), "goods", r.carId(), q.getIntValue("STATION_ID"));
			for (JSONObject g : list(q.getJSONArray("GOODS"))) addGoods(o, goods(g.get("goodsId")), g.getIntValue("num"), g.getIntValue("buyType"));
			recalc(o);
			return ok(jo("ACTION", "SAORDER", "orderId", o.get("ORDER_ID")));
		});
		on("TokenAction/auth/getTempToken.do", r -> {
			String t = "T" + hex(12);
			tokens.put(t, r.user.getIntValue("USER_ID"));
			tempTokens.put(t, System.currentTimeMillis() + 300_000);
			return ok(t);
		});
		// The invite page asks the bare app context.
		on("", r -> {
			JSONObject u = r.need();
			JSONArray friends = new JSONArray();
			int rewards = 0;
			for (JSONObject f : list(arr("users")))
				if (f.getIntValue("INVITED_BY") == u.getIntValue("USER_ID")) {
					boolean bought = false;
					for (JSONObject o : list(orders)) bought |= o.getIntValue("USER_ID") == f.getIntValue("USER_ID") && o.get("PAY_TIME") != null;
					friends.add(jo("USER_NAME", mask(f.getString("MOBILE_PHONE")), "USER_REWARD", "现金券", "USER_ORDER_STR", bought ? "已下单" : "未下单"));
				}
			for (JSONObject b : list(u.getJSONArray("BONUSES"))) if (b.getIntValue("FROM_USER") > 0) rewards++;
			String code = u.getString("INVITE_CODE"), link = r.base() + "/" + data.getJSONObject("version").getString("path") + "?inviteCode=" + code;
			return put(ok(), "RULE", data.get("inviteRule"), "INVITE_CODE", code, "BONUS_NUMBER", rewards + "张", "FRIEND_BONUS_LIST", friends,
					"SHARE_TITLE", "送你一张养车现金券", "SHARE_DESC", "注册时填写邀请码" + code + "，即可领取现金券", "SHARE_URL", link,
					"SMS_TEXT", "我在用手机养车，注册时填写我的邀请码" + code + "，即可领取现金券。下载：" + link);
		});
	}

	// ================= register, login, passwords, user info =================
	void account() {
		on("json/login.do", r -> {
			JSONObject u = userByMobile(r.s("username"));
			if (u == null) return fail("该手机号尚未注册");
			if (!u.getString("PASSWORD").equals(r.s("password"))) return fail("用户名或密码错误");
			return loginAnswer(u);
		});
		on("json/loginout.do", r -> {
			if (r.token != null) tokens.remove(r.token);
			return ok();
		});
		on("UserAction/registerSmsCode.do", r -> {
			String m = r.s("mobile");
			if (!mobileOk(m)) return fail("请输入正确的手机号码");
			sendCode(m, "register");
			return put(ok(), "msg", "验证码已发送");
		});
		on("UserAction/registerVoiceCode.do", r -> {
			String m = r.s("mobile");
			if (!mobileOk(m)) return fail("请输入正确的手机号码");
			sendCode(m, "voice");
			return put(ok(), "msg", "语音验证码已发送，请注意接听来电");
		});
		Handler check = r -> codeOk(r.s("mobile"), r.s("smsCode", r.s("smscode"))) ? ok() : fail("验证码错误或已过期");
		on("UserAction/checkCode.do", check);
		on("UserAction/validSmsCode.do", check);
		on("UserAction/updatePasswordValidateSmsCode.do", check);
		on("UserAction/registerNew.do", r -> {
			String m = r.s("username"), pw = r.s("password", "");
			if (!mobileOk(m)) return fail("请输入正确的手机号码");
			if (!codeOk(m, r.s("smscode"))) return fail("验证码错误或已过期");
			sms.remove(m);
			// The register screen is also the SMS login: a known mobile signs in with its code.
			if (userByMobile(m) != null) return loginAnswer(userByMobile(m));
			if (!pw.isEmpty() && pw.length() < 6) return fail("密码不能少于6位");
			JSONObject u = newUser(m, pw, r.s("inviteCode"));
			log("registered " + m);
			return loginAnswer(u);
		});
		Handler resetCode = r -> {
			String m = r.s("mobile");
			JSONObject u = userByMobile(m);
			if (u == null) return fail("该手机号尚未注册");
			if (r.path.contains("updatePassword") && r.user != null && !r.user.getString("MOBILE_PHONE").equals(m)) return fail("请输入当前账号绑定的手机号");
			sendCode(m, "password");
			return put(ok(), "msg", "验证码已发送");
		};
		on("UserAction/forgotPasswordSmsCode.do", resetCode);
		on("UserAction/updatePasswordSmsCode.do", resetCode);
		on("UserAction/updatePassword.do", r -> {
			String m = r.s("mobile"), pw = r.s("password", "");
			JSONObject u = userByMobile(m);
			if (u == null) return fail("该手机号尚未注册");
			if (!codeOk(m, r.s("code"))) return fail("验证码错误或已过期");
			if (pw.length() < 6) return fail("密码不能少于6位");
			u.put("PASSWORD", pw);
			sms.remove(m);
			return loginAnswer(u);
		});
		on("UserAction/auth/changeNickname.do", r -> {
			String n = r.s("nickname", "").trim();
			if (n.isEmpty() || n.length() > 20) return fail("昵称长度应为1到20个字");
			r.user.put("NICKNAME", n);
			return ok(userJson(r.user));
		});
		on("UserAction/auth/changeHeadPic.do", r -> {
			byte[] img = r.files.get(r.s("fileName", ""));
			if (img == null && !r.files.isEmpty()) img = r.files.values().iterator().next();
			if (img == null || img.length == 0) return fail("没有收到头像图片");
			String path = "upload/head/" + r.user.get("USER_ID") + "_" + next() + ".jpg";
			uploads.put(path, img);
			r.user.put("HEAD_PIC", path);
			return ok(userJson(r.user));
		});
		on("UserAction/getUserOrderInfo.do", r -> {
			int uid = r.user == null ? 0 : r.user.getIntValue("USER_ID"), pay = 0, del = 0, rec = 0, com = 0, cartN = 0;
			for (JSONObject o : list(orders))
				if (o.getIntValue("USER_ID") == uid) switch (o.getIntValue("STATUS")) {
					case 0: pay++; break;
					case 1: del++; break;
					case 2: rec++; break;
					case 3: if (!o.getBooleanValue("COMMENTED")) com++; break;
				}
			for (JSONObject c : list(cart)) if (c.getIntValue("USER_ID") == uid) cartN++;
			return ok(jo("TO_PAY_NUM", pay, "TO_DELEVERY_NUM", del, "TO_RECEIVE_NUM", rec, "TO_COMMENT_NUM", com, "MINE_CART_NUM", cartN));
		});
		on("UserAction/feedbackPost.do", r -> {
			String c = r.s("feedbackContent", "").trim();
			if (c.isEmpty()) return fail("请填写反馈内容");
			feedback.add(jo("CONTENT", c, "CONTACT", r.s("userName"), "USER_ID", r.user == null ? null : r.user.get("USER_ID"), "ADD_TIME", now()));
			log("feedback: " + c);
			return put(ok(), "msg", "感谢您的反馈");
		});
		on("UserAction/auth/changeMobileSmsCode.do", r -> {
			String m = r.s("mobile");
			if (!mobileOk(m)) return fail("请输入正确的手机号码");
			if (userByMobile(m) != null) return fail("该手机号已被其他账号使用");
			sendCode(m, "change");
			return put(ok(), "msg", "验证码已发送");
		});
		on("UserAction/auth/changeMobile.do", r -> {
			String m = r.s("mobile");
			if (userByMobile(m) != null) return fail("该手机号已被其他账号使用");
			if (!codeOk(m, r.s("smsCode"))) return fail("验证码错误或已过期");
			sms.remove(m);
			r.user.put("MOBILE_PHONE", m);
			return ok(userJson(r.user));
		});
		on("UserAction/auth/queryUserAddress.do", r -> {
			JSONArray res = new JSONArray();
			for (JSONObject a : list(r.user.getJSONArray("ADDRESSES"))) res.add(address(a));
			return ok(res);
		});
		on("UserAction/auth/saveUserAddress.do", r -> {
			JSONObject in = r.obj("userAddress");
			if (in.getString("CONSIGNEE") == null || in.getString("CONSIGNEE").trim().isEmpty()) return fail("请填写收货人");
			if (!mobileOk(in.getString("MOBILE"))) return fail("请填写正确的手机号码");
			if (in.getString("ADDRESS") == null || in.getString("ADDRESS").trim().isEmpty() || in.getString("CITY") == null || in.getString("CITY").isEmpty()) return fail("请选择所在地区并填写详细地址");
			JSONArray as = r.user.getJSONArray("ADDRESSES");
			JSONObject a = find(as, "CUID", in.get("CUID"));
			if (a == null) { a = jo("CUID", next()); as.add(a); }
			for (String k : new String[]{"CONSIGNEE", "MOBILE", "PROVINCE", "PROVINCE_NAME", "CITY", "CITY_NAME", "DISTRICT", "DISTRICT_NAME", "ADDRESS", "ZIPCODE", "SIGN_BUILDING", "BEST_TIME"}) a.put(k, in.get(k));
			if (in.getBooleanValue("DEFAULT") || as.size() == 1) for (JSONObject x : list(as)) x.put("DEFAULT", x == a);
			return ok(address(a));
		});
		on("UserAction/auth/delUserAddress.do", r -> {
			JSONArray as = r.user.getJSONArray("ADDRESSES");
			JSONObject a = find(as, "CUID", r.s("cuid"));
			if (a == null) return fail("地址不存在");
			as.remove(a);
			if (a.getBooleanValue("DEFAULT") && !as.isEmpty()) as.getJSONObject(0).put("DEFAULT", true);
			return ok();
		});
	}

	// ================= car models, my cars, licence prefixes =================
	void cars() {
		on("CarAction/getBrands.do", r -> {
			// The hot brands come first as one row with children; the app sorts the rest by the pinyin of their names.
			JSONArray res = new JSONArray(), hot = new JSONArray();
			for (JSONObject b : list(arr("carBrands"))) { if (b.getBooleanValue("HOT")) hot.add(b); res.add(b); }
			if (!hot.isEmpty()) res.add(0, jo("LABEL_CN", "热门品牌", "sortLetters", "热门", "IMG", "", "children", hot));
			return ok(res);
		});
		on("CarAction/getTypes.do", r -> {
			JSONArray res = new JSONArray();
			for (JSONObject t : list(arr("carTypes"))) if (t.getString("BRAND_ID").equals(r.s("brandId"))) res.add(t);
			return ok(res);
		});
		on("CarAction/getCars.do", r -> {
			List<JSONObject> res = new ArrayList<>();
			for (JSONObject c : list(arr("cars"))) if (c.getString("TYPE_ID").equals(r.s("typeId"))) res.add(carModel(c.getIntValue("CUID")));
			res.sort(Comparator.comparing(c -> c.getString("YEAR_ID")));
			return ok(res);
		});
		on("CarAction/findCars.do", r -> {
			String key = r.s("key", "").trim();
			if (key.isEmpty()) return fail("请输入车型关键字");
			JSONArray res = new JSONArray();
			for (JSONObject c : list(arr("cars"))) {
				JSONObject m = carModel(c.getIntValue("CUID"));
				if (m.getString("CAR_NAME").toLowerCase().contains(key.toLowerCase())) res.add(m);
			}
			return ok(res);
		});
		Handler save = r -> {
			int carId = r.obj("userCar").getIntValue("CAR_ID");
			if (carModel(carId) == null) return fail("车型不存在");
			if (r.user == null) return ok();
			JSONArray cs = r.user.getJSONArray("CARS");
			JSONObject uc = find(cs, "CAR_ID", carId);
			if (uc == null) { uc = jo("CUID", next(), "CAR_ID", carId, "CAR_LISENCE", "", "CAR_ENGINE_NO", "", "CAR_FRAME_NO", "", "CAR_REG_TIME", null); cs.add(uc); }
			for (JSONObject x : list(cs)) x.put("DEFAULT", x == uc);
			return ok(userCar(uc));
		};
		on("CarAction/saveUserCar.do", save);
		on("UserAction/saveUserCar.do", save);
		on("CarAction/queryUserCar.do", r -> {
			JSONArray res = new JSONArray();
			for (JSONObject c : list(r.need().getJSONArray("CARS"))) res.add(userCar(c));
			return ok(res);
		});
		on("CarAction/defaultUserCar.do", r -> {
			JSONArray cs = r.need().getJSONArray("CARS");
			JSONObject uc = find(cs, "CAR_ID", r.s("cuid"));
			if (uc == null) uc = find(cs, "CUID", r.s("cuid"));
			if (uc == null) return fail("车辆不存在");
			for (JSONObject x : list(cs)) x.put("DEFAULT", x == uc);
			return ok();
		});
		on("CarAction/delUserCar.do", r -> {
			JSONArray cs = r.need().getJSONArray("CARS");
			JSONObject uc = find(cs, "CUID", r.s("cuid"));
			if (uc == null) return fail("车辆不存在");
			cs.remove(uc);
			if (uc.getBooleanValue("DEFAULT") && !cs.isEmpty()) cs.getJSONObject(0).put("DEFAULT", true);
			return ok();
		});
		on("CarOwnerAction/saveCarOwnerInfo.do", r -> {
			JSONObject uc = find(r.need().getJSONArray("CARS"), "CUID", r.s("mycarsId"));
			if (uc == null) return fail("请先在我的车库中添加车辆");
			String lic = r.s("carLisence", "").toUpperCase();
			if (!lic.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) return fail("车牌号格式不正确");
			if (r.s("carFrameNo", "").length() < 6 || r.s("carEngineNo", "").length() < 4) return fail("请填写完整的车架号和发动机号");
			put(uc, "CAR_LISENCE", lic, "CAR_FRAME_NO", r.s("carFrameNo").toUpperCase(), "CAR_ENGINE_NO", r.s("carEngineNo").toUpperCase());
			return ok(userCar(uc));
		});
		on("CarOwnerAction/getLisencePrefix.do", r -> {
			LinkedHashSet<String> fav = new LinkedHashSet<>();
			if (r.user != null) {
				for (JSONObject c : list(r.user.getJSONArray("CARS"))) if (c.getString("CAR_LISENCE") != null && !c.getString("CAR_LISENCE").isEmpty()) fav.add(c.getString("CAR_LISENCE").substring(0, 1));
				JSONObject city = cityById(r.user.get("RELATED_DISTRICT_CUID"));
				if (city != null) fav.add(city.getString("PREFIX").substring(0, 1));
			}
			JSONObject city = cityByName(r.city());
			if (city != null) fav.add(city.getString("PREFIX").substring(0, 1));
			return ok(jo("favorite", new ArrayList<>(fav), "list", arr("licencePrefixes")));
		});
	}

	// ================= stations, comments, schedules, service orders =================
	JSONArray stationBonuses(Req r, JSONObject st) {
		JSONArray res = new JSONArray();
		if (r.user == null) return res;
		for (JSONObject b : bonuses(r.user, true)) {
			if (b.getIntValue("TYPE_CLASS") != 1) continue;
			boolean usable = false;
			for (Object id : b.getJSONArray("USE_SERVICE_ID")) usable |= st == null || find(st.getJSONArray("SERVICES"), "SERVICE_ITEM_ID", id) != null;
			if (usable) res.add(jo("BONUS_ID", b.get("BONUS_ID"), "bonusId", b.get("BONUS_ID"), "TYPE_NAME", b.get("TYPE_NAME"), "USE_END_TIME", b.get("USE_END_TIME"),
					"MONEY", b.getDoubleValue("MONEY"), "USE_SERVICE_ID", b.get("USE_SERVICE_ID"), "NOTE", b.get("NOTE")));
		}
		return res;
	}

	void stations() {
		on("StationAction/getStationCity.do", r -> {
			int type = r.i("type", 0);
			JSONObject cur = cityByName(r.s("cityName"));
			JSONArray res = new JSONArray();
			for (JSONObject c : list(arr("cities"))) {
				boolean any = false;
				for (JSONObject st : list(arr("stations"))) any |= st.getIntValue("CITY_ID") == c.getIntValue("CITY_ID") && (type <= 0 || has(st.getJSONArray("TYPES"), type));
				if (any) res.add(jo("CITY_ID", c.get("CITY_ID"), "CITY", c.get("CITY_ID"), "CITYNAME", c.get("CITYNAME"), "CHECKED", c == cur));
			}
			return ok(res);
		});
		on("StationAction/queryStationList.do", r -> {
			int type = r.i("type", 0), item = r.i("serviceitemid", 0);
			JSONObject city = cityById(r.i("cityId", 0));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject st : stationsNear(r, city != null ? city.getString("CITYNAME") : r.s("cityName")))
				if ((type <= 0 || has(st.getJSONArray("TYPES"), type)) && (item <= 0 || find(st.getJSONArray("SERVICES"), "SERVICE_ITEM_ID", item) != null)) l.add(stationInfo(st, r));
			JSONObject res = jo("stationList", page(l, r));
			int n = stationBonuses(r, null).size();
			if (n > 0) res.put("BONUSINFO", jo("HINT", "您有" + n + "张服务券，可在支持的门店使用"));
			return ok(res);
		});
		on("StationAction/getNearbyStationByCityName.do", r -> {
			List<JSONObject> l = stationsNear(r, r.s("cityName"));
			return l.isEmpty() ? fail("附近暂无门店") : ok(serverJson(l.get(0), r));
		});
		on("StationAction/getStationDetails.do", r -> {
			JSONObject st = station(r.s("serviceId"));
			if (st == null) return fail("门店不存在");
			return ok(jo("stationInfo", stationInfo(st, r), "serviceList", stationServices(st, r.i("type", 0) == 2 ? 2 : 0), "bonusList", stationBonuses(r, st)));
		});
		on("StationAction/getStationDetailBySingleItem.do", r -> {
			JSONObject st = station(r.s("serviceId"));
			if (st == null) return fail("门店不存在");
			JSONObject svc = stationService(st, r.s("serviceItemId"));
			if (svc == null) return fail("该门店暂不提供此项服务");
			JSONArray bs = new JSONArray();
			for (JSONObject b : list(stationBonuses(r, st))) if (has(b.getJSONArray("USE_SERVICE_ID"), svc.get("SERVICE_ITEM_ID"))) bs.add(b);
			return ok(jo("stationInfo", stationInfo(st, r), "serviceItemDetail", svc, "bonusList", bs));
		});
		on("StationAction/getStationComments.do", r -> {
			JSONObject st = station(r.s("id"));
			if (st == null) return fail("门店不存在");
			List<JSONObject> cs = list(st.getJSONArray("COMMENTS"));
			cs.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("ADD_TIME")).reversed());
			return ok(page(cs, r));
		});
		on("StationAction/getStationMore.do", r -> {
			JSONObject st = station(r.s("stationId"));
			if (st == null) return fail("门店不存在");
			JSONArray res = new JSONArray();
			res.addAll(st.getJSONArray("MORE"));
			res.addAll(st.getJSONArray("IMAGES"));
			return ok(res);
		});
		on("ServiceScheduleAction/saveServiceSchedule.do", r -> {
			JSONObject u = r.need(), st = station(r.s("serviceStationId"));
			JSONObject svc = stationService(st, r.s("serviceItemId"));
			if (svc == null) return fail("该门店暂不提供此项服务");
			Date time;
			try { time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.s("scheduleTime")); } catch (Exception e) { return fail("请选择预约时间"); }
			if (time.getTime() < System.currentTimeMillis()) return fail("预约时间不能早于当前时间");
			JSONObject car = find(u.getJSONArray("CARS"), "CUID", r.s("myCarsId"));
			if (car == null) car = defaultCar(u);
			if (car == null) return fail("请先添加您的车辆");
			JSONObject detail = null;
			if ("1".equals(r.s("isMemberShip"))) {
				for (JSONObject m : list(u.getJSONArray("MEMBERSHIPS")))
					for (JSONObject d : list(m.getJSONArray("DETAILS")))
						if (d.getString("SERVICE_ITEM_ID").equals(r.s("serviceItemId")) && d.getIntValue("AVALIABLE_COUNT") > 0 && detail == null) detail = d;
				if (detail == null) return fail("会员服务次数已用完");
				detail.put("AVALIABLE_COUNT", detail.getIntValue("AVALIABLE_COUNT") - 1);
			}
			JSONObject s = jo("SCHEDULE_ID", next(), "USER_ID", u.get("USER_ID"), "MYCARS_ID", car.get("CUID"), "SERVICE_STATION_ID", st.get("SERVICE_ID"),
					"SERVICE_ITEM_ID", svc.get("SERVICE_ITEM_ID"), "SERVICE_ITEM_NAME", r.s("serviceItemName", svc.getString("SERVICE_ITEM_NAME")),
					"SCHEDULE_TIME", r.s("scheduleTime"), "STATUS", 1, "IS_MEMBERSHIP", detail == null ? "0" : "1", "DETAIL_ID", detail == null ? null : detail.get("DETAIL_ID"), "ADD_TIME", now());
			schedules.add(s);
			return ok(s);
		});
		on("ServiceScheduleAction/getServiceScheduleRecord.do", r -> {
			int uid = r.need().getIntValue("USER_ID");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject s : list(schedules)) if (s.getIntValue("USER_ID") == uid) l.add(put(copy(s), "STATIONINFO", stationInfo(station(s.get("SERVICE_STATION_ID")), r)));
			Collections.reverse(l);
			return ok(l);
		});
		on("ServiceScheduleAction/cancelSchedule.do", r -> {
			JSONObject s = find(schedules, "SCHEDULE_ID", r.s("scheduleId"));
			if (s == null || s.getIntValue("USER_ID") != r.need().getIntValue("USER_ID")) return fail("预约不存在");
			if (s.getIntValue("STATUS") != 1) return fail("该预约已取消");
			s.put("STATUS", 0);
			for (JSONObject m : list(r.user.getJSONArray("MEMBERSHIPS"))) {
				JSONObject d = find(m.getJSONArray("DETAILS"), "DETAIL_ID", s.get("DETAIL_ID"));
				if (d != null) d.put("AVALIABLE_COUNT", d.getIntValue("AVALIABLE_COUNT") + 1);
			}
			return put(ok(), "msg", "预约已取消");
		});
		on("CuringAction/auth/confirmBuy.do", r -> {
			JSONObject st = station(r.s("serviceId"));
			if (st == null) return fail("门店不存在");
			JSONArray ids = r.arr("serviceList");
			if (ids.isEmpty()) return fail("请选择服务项目");
			JSONObject o = newOrder(r.user, "service", r.carId(), st.getIntValue("SERVICE_ID"));
			for (Object id : ids) {
				JSONObject svc = stationService(st, id);
				if (svc == null) { orders.remove(o); return fail("该门店暂不提供此项服务"); }
				addService(o, svc);
			}
			double discount = 0;
			Set<Object> used = new HashSet<>();
			for (Object bid : r.arr("bonusList")) {
				JSONObject b = userBonus(r.user, bid);
				if (b == null || !active(b) || bonusType(b.get("TYPE_ID")).getIntValue("TYPE_CLASS") != 1) { orders.remove(o); return fail("优惠券不可用"); }
				JSONObject t = bonusType(b.get("TYPE_ID"));
				for (JSONObject s : list(o.getJSONArray("SERVICE_LIST")))
					if (!used.contains(s.get("SERVICE_ITEM_ID")) && has(t.getJSONArray("USE_SERVICE_ID"), s.get("SERVICE_ITEM_ID"))) {
						used.add(s.get("SERVICE_ITEM_ID"));
						discount += Math.max(0, s.getDoubleValue("SERVICE_ITEM_COST") - t.getDoubleValue("MONEY"));
						b.put("ORDER_ID", o.get("ORDER_ID"));
						o.getJSONArray("BONUSLIST").add(b.get("BONUS_ID"));
						break;
					}
			}
			put(o, "DISCOUNT_AMOUNT", discount, "SERVICE_DISCOUNT", discount, "STATUS", 0);
			recalc(o);
			return ok(jo("ORDER_ID", o.get("ORDER_ID")));
		});
	}

	// ================= categories, goods, packages, web pages =================
	List<Integer> withChildren(JSONArray catIds) {
		List<Integer> l = new ArrayList<>();
		for (Object id : catIds) {
			l.add(Integer.valueOf(String.valueOf(id)));
			for (JSONObject c : list(arr("categories"))) if (c.getString("PARENT_ID").equals(String.valueOf(id))) l.add(c.getIntValue("CAT_ID"));
		}
		return l;
	}

	JSONObject withComments(JSONObject o, JSONArray comments) {
		List<JSONObject> cs = list(comments);
		double sum = 0;
		JSONArray first = new JSONArray();
		for (JSONObject c : cs) { sum += c.getDoubleValue("COMMENT_RANK"); if (first.size() < 3) first.add(comment(c)); }
		return put(o, "COMMENTS", first, "COMMENT_NUM", cs.size(), "COMMENT_RANK", cs.isEmpty() ? 5 : Math.round(sum / cs.size() * 10) / 10.0);
	}

	JSONObject pkGoods(Object id) { return find(data.getJSONObject("packages").getJSONArray("goods"), "GOODS_ID", id); }

	boolean boughtPackage(JSONObject u, Object catId) {
		if (u != null) for (JSONObject o : list(orders))
			if (o.getIntValue("USER_ID") == u.getIntValue("USER_ID") && String.valueOf(catId).equals(o.getString("PACKAGE_CATEGORY_ID")) && o.getIntValue("STATUS") >= 0 && o.getIntValue("STATUS") != 5) return true;
		return false;
	}

	void shop() {
		on("GoodsAction/getCategory.do", r -> {
			JSONArray res = new JSONArray();
			for (JSONObject c : list(arr("categories")))
				if (c.getIntValue("PARENT_ID") == 0) {
					JSONArray kids = new JSONArray();
					for (JSONObject k : list(arr("categories"))) if (k.getIntValue("PARENT_ID") == c.getIntValue("CAT_ID")) kids.add(k);
					res.add(jo("CAT_ID", c.get("CAT_ID"), "CAT_NAME", c.get("CAT_NAME"), "CAT_IMG", c.get("CAT_IMG"),
							"CATEGORY", jo("ADVERT", c.get("ADVERT") == null ? new JSONArray() : c.get("ADVERT"), "CATEGORY", kids)));
				}
			return ok(res);
		});
		on("GoodsAction/query.do", r -> {
			int car = r.i("carId", 0);
			JSONArray items = r.arr("itemIds"), brands = r.arr("brandIds");
			List<Integer> cats = withChildren(r.arr("catIds"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : list(arr("goods")))
				if ((items.isEmpty() || has(items, g.get("ITEM_ID"))) && (brands.isEmpty() || has(brands, g.get("BRAND_ID")) || has(brands, 0))
						&& (cats.isEmpty() || cats.contains(g.getIntValue("CAT_ID")))) l.add(goodsRow(g, car));
			sort(l, r.s("orderBy", "SALESNUM desc"));
			return put(ok(page(l, r)), "params", JSON.toJSONString(r.p)); // GoodsListView reads the echoed start to append a page
		});
		on("GoodsAction/queryhotgoods.do", r -> {
			int car = r.i("carId", 0);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : list(arr("goods"))) if (g.getIntValue("IS_HOT") == 1) l.add(goodsRow(g, car));
			sort(l, "IS_ADJUST desc,SALESNUM desc");
			return ok(page(l, r));
		});
		on("GoodsAction/brand.do", r -> {
			List<Integer> cats = withChildren(r.arr("catIds"));
			JSONArray res = new JSONArray();
			for (JSONObject b : list(arr("brands"))) {
				boolean any = false;
				for (JSONObject g : list(arr("goods"))) any |= g.getIntValue("BRAND_ID") == b.getIntValue("BRAND_ID") && (cats.isEmpty() || cats.contains(g.getIntValue("CAT_ID")));
				if (any) res.add(b);
			}
			return ok(res);
		});
		on("GoodsAction/getGoods.do", r -> {
			JSONObject g = goods(r.s("goodsId"));
			if (g == null) return fail("商品不存在或已下架");
			JSONObject o = withComments(goodsRow(g, r.i("carId", 0)), g.getJSONArray("COMMENTS"));
			return ok(put(o, "WEB_URL", r.base() + "/webshop/goods.php?id=" + g.get("CUID"), "SURE_URL", r.base() + "/webshop/sure.php?id=" + g.get("CUID")));
		});
		on("GoodsAction/getGoodsComment.do", r -> {
			JSONObject g = goods(r.s("goodsId"));
			if (g == null) return fail("商品不存在或已下架");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : list(g.getJSONArray("COMMENTS"))) l.add(comment(c));
			l.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("ADD_TIME")).reversed());
			return ok(page(l, r));
		});
		on("GoodsAction/getGoodsMore.do", r -> {
			JSONObject g = goods(r.s("goodsId"));
			if (g == null) g = pkGoods(r.s("goodsId")); // the package detail shows its package's pictures too
			return g == null ? fail("商品不存在或已下架") : ok(g.getJSONArray("MORE") == null ? new JSONArray() : g.getJSONArray("MORE"));
		});
		on("goods.php", r -> {
			JSONObject g = goods(r.s("id"));
			JSONObject pk = pkGoods(r.s("pk"));
			if (g == null && pk == null) return null;
			String name = g != null ? g.getString("LABEL_CN") : pk.getString("GOODS_NAME");
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3>");
			if (g != null) { b.append("<p>").append(g.getString("REMARK")).append("</p>"); for (JSONObject p : list(g.getJSONArray("PARAMS"))) b.append("<p>").append(p.get("NAME")).append("：").append(p.get("VALUE")).append("</p>"); }
			else for (Object it : pk.getJSONArray("ITEMS")) b.append("<p>").append(it).append("</p>");
			return b.append("</body></html>").toString();
		});
		on("sure.php", r -> {
			JSONObject g = goods(r.s("id"));
			return g == null ? null : "<html><head><meta charset=\"utf-8\"><title>售后保障</title></head><body><h3>" + g.getString("LABEL_CN")
					+ "</h3><p>正品保障，支持7天无理由退换。</p></body></html>";
		});
		on("PackageAction/getSpcategory.do", r -> {
			JSONObject pk = data.getJSONObject("packages");
			int car = r.i("carId", 0);
			JSONArray cats = new JSONArray();
			for (JSONObject c : list(pk.getJSONArray("categories"))) {
				boolean any = false;
				for (JSONObject g : list(pk.getJSONArray("goods"))) any |= g.getIntValue("CATEGORY_ID") == c.getIntValue("CATEGORY_ID") && (car <= 0 || fits(g, car));
				cats.add(put(copy(c), "ISCLICKABLE", c.getBooleanValue("ISCLICKABLE") && any));
			}
			return put(ok(cats), "textCollection", pk.get("textCollection"), "IMG_URL", pk.get("IMG_URL"), "service_process", pk.getBooleanValue("service_process"));
		});
		on("PackageAction/getSuitPackage.do", r -> {
			String cat = r.s("categoryId");
			if (boughtPackage(r.user, cat)) return put(fail("您已购买过该类套餐"), "isBuy", true);
			for (JSONObject g : list(data.getJSONObject("packages").getJSONArray("goods")))
				if (g.getString("CATEGORY_ID").equals(cat) && fits(g, r.i("carId", 0)) && g.getIntValue("STOCK_NUMBER") > 0) return ok();
			return put(fail("暂无适合您爱车的套餐"), "isBuy", false);
		});
		on("PackageAction/getSpGoods.do", r -> {
			int car = r.i("carId", 0);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : list(data.getJSONObject("packages").getJSONArray("goods")))
				if (car <= 0 || fits(g, car)) { JSONObject o = copy(g); o.remove("COMMENTS"); l.add(o); }
			return put(ok(page(l, r)), "params", JSON.toJSONString(r.p)); // ShopPackageView pages by the echoed start and limit
		});
		on("PackageAction/getGoodsDetail.do", r -> {
			JSONObject g = pkGoods(r.s("goodsId"));
			if (g == null) return fail("套餐不存在");
			JSONObject o = withComments(copy(g), g.getJSONArray("COMMENTS"));
			return ok(put(o, "WEB_URL", r.base() + "/webshop/goods.php?pk=" + g.get("GOODS_ID"), "IS_ADJUST", fits(g, r.i("carId", 0)) ? 1 : 0));
		});
		on("PackageAction/auth/panicBuying.do", r -> {
			JSONArray cl = r.arr("cartList");
			JSONObject first = cl.isEmpty() ? null : cl.getJSONObject(0);
			JSONObject g = first == null ? null : pkGoods(first.getJSONObject("goods") != null ? first.getJSONObject("goods").get("goodsId") : first.get("goodsId"));
			if (g == null) return fail("套餐不存在");
			if (g.getIntValue("STOCK_NUMBER") <= 0) return fail("该套餐已抢光");
			if (!fits(g, r.carId())) return fail("该套餐不适合您的车型");
			if (boughtPackage(r.user, g.get("CATEGORY_ID"))) return fail("每位用户限购一份");
			JSONObject o = newOrder(r.user, "package", r.carId(), 0);
			put(o, "PACKAGE_GOODS_ID", g.get("GOODS_ID"), "PACKAGE_CATEGORY_ID", g.get("CATEGORY_ID"));
			JSONObject svc = serviceItem(g.get("SERVICE_ITEM_ID"));
			o.getJSONArray("GOODSLIST").add(jo("GOODS_ID", g.get("GOODS_ID"), "GOODS_NAME", g.get("GOODS_NAME"), "IMG", g.get("GOODS_THUMB"), "GOODS_NUMBER", 1,
					"GOODS_PRICE", g.getDoubleValue("SHOP_PRICE"), "marketPrice", g.getDoubleValue("MARKET_PRICE"), "SERVICE_ITEM_ID", svc == null ? 0 : svc.get("SERVICE_ITEM_ID"),
					"SERVICE_ITEM_NAME", svc == null ? "" : svc.get("SERVICE_ITEM_NAME"), "SERVICE_PRICE", 0));
			if (svc != null) addService(o, put(copy(svc), "SERVICE_ITEM_COST", 0));
			recalc(o);
			return ok(jo("orderId", o.get("ORDER_ID")));
		});
	}

	// ================= self-help maintenance =================
	JSONObject sh() { return data.getJSONObject("selfHelp"); }
	JSONObject shItem(Object id) { return find(sh().getJSONArray("items"), "itemID", id); }

	JSONObject recommend(JSONObject item, int carId) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject g : list(arr("goods"))) if (g.getIntValue("ITEM_ID") == item.getIntValue("itemID") && fits(g, carId)) l.add(g);
		sort(l, "IS_BEST desc,SHOP_PRICE asc");
		return l.isEmpty() ? null : l.get(0);
	}

	static JSONObject shLine(JSONObject item, JSONObject g) {
		return jo("id", item.get("itemID") + "_" + (g == null ? 0 : g.get("CUID")), "catId", item.get("catId"), "itemId", item.get("itemID"), "itemName", item.get("itemName"),
				"goodsId", g == null ? 0 : g.get("CUID"), "goodsName", g == null ? "暂无适配商品，仅购买服务" : g.get("LABEL_CN"), "goodsNum", item.getIntValue("num"),
				"goodsImg", g == null ? "" : g.get("IMG"), "marketPrice", g == null ? 0 : g.getDoubleValue("MARKET_PRICE"), "goodsPrice", g == null ? 0 : g.getDoubleValue("SHOP_PRICE"),
				"buyType", g == null ? 1 : 0, "type", 1, "showType", g == null ? 2 : 1, "menuMark", g == null ? 0x42 : 0x3F); // ShopListGoodsMenuAdapter's menu bits
	}

	/** Labour price of a service: the cheapest station of the city that offers it, else the catalogue price. */
	double svcPrice(Object svcId, String city, JSONObject st) {
		JSONObject s = stationService(st, svcId);
		if (s != null) return s.getDoubleValue("SERVICE_ITEM_COST");
		JSONObject c = cityByName(city);
		double best = -1;
		for (JSONObject x : list(arr("stations"))) {
			JSONObject y = c == null || c.getIntValue("CITY_ID") == x.getIntValue("CITY_ID") ? stationService(x, svcId) : null;
			if (y != null && (best < 0 || y.getDoubleValue("SERVICE_ITEM_COST") < best)) best = y.getDoubleValue("SERVICE_ITEM_COST");
		}
		JSONObject base = find(sh().getJSONArray("services"), "mntcSvcID", svcId);
		return best >= 0 ? best : base == null ? 0 : base.getDoubleValue("price");
	}

	static JSONObject stationDialog(String body) {
		return jo("TITLE", "选择门店", "BODY", body, "LTEXT", "直接购买", "RTEXT", "选择门店", "LClick", "toBuy", "RClick", "setectStation");
	}

	/** Price of a self-help selection: goods unless fitting-only, the labour of each item's service unless goods-only. */
	JSONObject spCost(List<JSONObject> gl, JSONObject st, String city) {
		double ga = 0, sa = 0;
		int n = 0;
		Set<Integer> svc = new LinkedHashSet<>();
		JSONArray out = new JSONArray();
		for (JSONObject e : gl) {
			JSONObject g = goods(e.get("goodsId")), item = shItem(e.get("itemId"));
			int num = Math.max(1, e.getIntValue("goodsNum")), bt = e.getIntValue("buyType");
			if (g != null && bt != 1) {
				ga += g.getDoubleValue("SHOP_PRICE") * num;
				n += num;
				out.add(jo("id", e.get("id"), "goodsNum", num, "goodsPrice", g.getDoubleValue("SHOP_PRICE"), "marketPrice", g.getDoubleValue("MARKET_PRICE"),
						"showType", 1, "menuMark", 0x3F)); // as shLine's goods rows: the list copies these onto rows the goods change added
			}
			if (item != null && bt != 2) svc.add(item.getIntValue("SERVICE_ITEM_ID"));
		}
		if (st != null) for (Integer id : svc) sa += svcPrice(id, city, st); // without a station nothing is fitted: the goods alone, as requestOrder orders them
		return jo("serviceAmount", sa, "serviceCount", st == null ? 0 : svc.size(), "goodsInfo", "共" + n + "件商品", "orderAmount", ga + sa, "svcItems", JSON.toJSONString(svc),
				"DIALOG", st == null && !svc.isEmpty() ? stationDialog("您还未选择服务门店，可直接购买商品或选择门店安装") : null, "goodsList", out);
	}

	List<JSONObject> itemsOf(String idList) {
		List<JSONObject> l = new ArrayList<>();
		if (idList != null) for (String s : idList.split(",")) { JSONObject it = shItem(s.trim()); if (it != null) l.add(it); }
		return l;
	}

	/** Items due at a maintenance point: an item is due when its interval was passed since the previous point. */
	List<JSONObject> due(long km, long prevKm) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject it : list(sh().getJSONArray("items"))) { int iv = it.getIntValue("intervalKm"); if (iv > 0 && km / iv > prevKm / iv) l.add(it); }
		return l;
	}

	void selfHelp() {
		on("SelfHelpAction/getSingleItem.do", r -> {
			Map<String, JSONArray> groups = new LinkedHashMap<>();
			for (JSONObject s : list(sh().getJSONArray("services")))
				groups.computeIfAbsent(s.getString("group"), k -> new JSONArray()).add(put(copy(s), "price", fmt(svcPrice(s.get("mntcSvcID"), r.city(), null)), "isChecked", false));
			JSONArray res = new JSONArray();
			for (Map.Entry<String, JSONArray> e : groups.entrySet()) res.add(jo("name", e.getKey(), "items", e.getValue()));
			return ok(res);
		});
		on("SelfHelpAction/getGiveItems.do", r -> {
			int car = r.i("carId", 0);
			JSONArray res = new JSONArray();
			for (JSONObject g : list(sh().getJSONArray("giveItems")))
				if (g.getJSONArray("CARS").isEmpty() || has(g.getJSONArray("CARS"), car)) res.add(jo("itemName", g.get("itemName"), "itemDesc", g.get("itemDesc")));
			return ok(res);
		});
		on("SelfHelpAction/querySvcItemCost.do", r -> {
			double sum = 0;
			for (Object id : r.arr("itemList")) sum += svcPrice(id, r.city(), null);
			return ok(jo("cost", "￥" + fmt(sum)));
		});
		on("SelfHelpAction/queryMaintainManual.do", r -> {
			JSONObject m = carModel(r.i("carId", 0));
			if (m == null) return fail("请先选择车型");
			int first = m.getIntValue("FIRST_MAINTENANCE_KM"), period = m.getIntValue("PERIOD_MAINTENANCE_KM"), months = m.getIntValue("PERIOD_MAINTENANCE_MONTH");
			List<JSONObject> rows = new ArrayList<>();
			for (int i = 0; i < 20; i++) {
				int km = first + i * period;
				List<String> names = new ArrayList<>();
				for (JSONObject it : due(km, i == 0 ? 0 : km - period)) names.add(it.getString("itemName"));
				rows.add(jo("RULEMILEAGE", km + "KM", "RULEMONTH", months * (i + 1) + "个月", "RULESTAT", String.join("、", names)));
			}
			return ok(jo("items", page(rows, r), "carInfo", m.getString("CAR_NAME") + "：首保" + first + "KM，之后每" + period + "KM或" + months + "个月保养一次"));
		});
		on("SelfHelpAction/getMaintainMileageDetails.do", r -> {
			JSONObject m = carModel(r.i("carId", 0));
			if (m == null) return fail("请先选择车型");
			long mileage = (long) r.d("mileage");
			int first = m.getIntValue("FIRST_MAINTENANCE_KM"), period = Math.max(1, m.getIntValue("PERIOD_MAINTENANCE_KM"));
			long point = mileage <= first ? first : first + (mileage - first + period - 1) / period * period;
			List<JSONObject> dueNow = due(point, point == first ? 0 : point - period);
			Map<String, JSONObject> groups = new LinkedHashMap<>();
			for (JSONObject it : list(sh().getJSONArray("items"))) {
				JSONObject g = groups.computeIfAbsent(it.getString("groupName"), k -> jo("group", jo("groupName", it.get("groupName"), "groupName2", it.get("groupName2"), "groupHint", it.get("groupHint")), "items", new JSONArray()));
				boolean rec = dueNow.contains(it);
				g.getJSONArray("items").add(jo("itemID", it.get("itemID"), "itemName", it.get("itemName"), "itemName2", it.get("itemName2"), "itemDesc", it.get("itemDesc"),
						"hint", rec ? "本次建议保养" : "暂不需要", "recommend", rec, "selected", rec));
			}
			return ok(jo("items", new ArrayList<>(groups.values()), "hint", "当前里程" + mileage + "KM，下次保养里程" + point + "KM"));
		});
		on("SelfHelpAction/queryModifyGoods.do", r -> {
			int car = r.i("carId", 0);
			List<Integer> cats = withChildren(r.arr("catIds"));
			JSONArray itemIds = r.arr("itemIds");
			JSONObject item = itemIds.isEmpty() ? null : shItem(itemIds.get(0));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : list(arr("goods")))
				if (cats.contains(g.getIntValue("CAT_ID")) && fits(g, car) && (item == null || g.getIntValue("ITEM_ID") == item.getIntValue("itemID")))
					l.add(put(goodsRow(g, car), "ID", (item == null ? 0 : item.get("itemID")) + "_" + g.get("CUID"), "ITEM_ID", item == null ? 0 : item.get("itemID"),
							"ITEM_NAME", item == null ? "" : item.get("itemName")));
			sort(l, "IS_BEST desc,SHOP_PRICE asc");
			return ok(jo("goodsList", l, "hint", "共" + l.size() + "款适配您爱车的商品"));
		});
		on("SelfHelpAction/getSelfHelpProject.do", r -> {
			int car = r.i("carId", 0);
			if (carModel(car) == null) return fail("请先选择车型");
			List<JSONObject> items = itemsOf(r.s("itemIdList"));
			if (items.isEmpty()) {
				int min = Integer.MAX_VALUE;
				for (JSONObject it : list(sh().getJSONArray("items"))) min = Math.min(min, it.getIntValue("intervalKm"));
				for (JSONObject it : list(sh().getJSONArray("items"))) if (it.getIntValue("intervalKm") == min) items.add(it);
			}
			JSONArray lines = new JSONArray();
			List<Integer> ids = new ArrayList<>();
			for (JSONObject it : items) { lines.add(shLine(it, recommend(it, car))); ids.add(it.getIntValue("itemID")); }
			JSONObject st = null;
			for (JSONObject s : stationsNear(r, r.city())) if (st == null && stationService(s, items.get(0).get("SERVICE_ITEM_ID")) != null) st = s;
			JSONObject cost = spCost(list(lines), st, r.city());
			return ok(jo("goodsList", lines, "stationInfo", serverJson(st, r), "message", "根据" + carName(car) + "为您推荐" + items.size() + "个保养项目",
					"COST", cost, "itemIdList", JSON.toJSONString(ids), "DIALOG", cost.get("DIALOG")));
		});
		on("SelfHelpAction/getSPModifyStation.do", r -> {
			JSONObject st = station(r.s("stationId"));
			if (st == null) return fail("门店不存在");
			boolean all = true;
			for (JSONObject it : itemsOf(r.s("itemIdList"))) all &= stationService(st, it.get("SERVICE_ITEM_ID")) != null;
			return ok(jo("stationInfo", serverJson(st, r), "DIALOG", all ? null : stationDialog("该门店不能提供全部所选服务，可直接购买商品或重新选择门店")));
		});
		on("SelfHelpAction/getSPModifyGoods.do", r -> {
			JSONObject st = station(r.s("selectStation")); // 0 when the list's station is unticked
			return ok(spCost(list(r.arr("goodsList")), st, r.city()));
		});
	}

	// ================= cart, orders, bonuses, payment =================
	JSONObject cartGoods(JSONObject line) {
		JSONObject g = goods(line.get("GOODS_ID"));
		int bt = line.getIntValue("BUY_TYPE");
		boolean svc = g.getIntValue("SERVICE_ITEM_ID") > 0;
		return jo("recId", line.get("REC_ID"), "goodsId", g.get("CUID"), "goodsNumber", line.get("GOODS_NUMBER"), "goodsName", g.get("LABEL_CN"), "goodsImg", g.get("IMG"),
				"goodsExplain", !svc ? "" : bt == 1 ? "只买服务" : bt == 2 ? "只买商品" : "商品+安装服务", "goodsPrice", g.getDoubleValue("SHOP_PRICE"), "buyType", bt,
				"menuMark", svc ? 15 : 1, "checked", true);
	}

	/** Price of cart lines [{recId, goodsId, goodsNum, buyType}] at a station. */
	JSONObject cartCost(List<JSONObject> gl, JSONObject st) {
		double ga = 0, sa = 0;
		int n = 0;
		Map<Object, JSONObject> svcs = new LinkedHashMap<>();
		JSONArray info = new JSONArray();
		for (JSONObject e : gl) {
			JSONObject g = goods(e.get("goodsId"));
			if (g == null) continue;
			int num = Math.max(1, e.getIntValue("goodsNum")), bt = e.getIntValue("buyType");
			if (bt != 1) { ga += g.getDoubleValue("SHOP_PRICE") * num; n += num; }
			JSONObject s = bt != 2 ? stationService(st, g.get("SERVICE_ITEM_ID")) : null;
			if (s != null) {
				JSONObject x = svcs.computeIfAbsent(s.get("SERVICE_ITEM_ID"), k -> jo("name", s.get("SERVICE_ITEM_NAME"), "num", 0, "price", s.getDoubleValue("SERVICE_ITEM_COST")));
				x.put("num", x.getIntValue("num") + 1);
			}
			info.add(jo("recId", e.get("recId"), "goodsNumber", num, "goodsPrice", g.getDoubleValue("SHOP_PRICE"), "buyType", bt));
		}
		for (JSONObject x : svcs.values()) sa += x.getDoubleValue("price");
		return jo("goodsAmount", ga, "serviceAmount", sa, "orderAmount", ga + sa, "numText", "共" + n + "件商品", "serviceItems", new ArrayList<>(svcs.values()), "goodsInfo", info);
	}

	JSONObject cartLine(Req r, Object recId) {
		JSONObject l = find(cart, "REC_ID", recId);
		return l != null && l.getIntValue("USER_ID") == r.need().getIntValue("USER_ID") ? l : null;
	}

	/** Puts cash bonuses on an order not yet submitted; answers the reason when one cannot be used. */
	String applyBonuses(Req r, JSONObject o, JSONArray bonusIds) {
		recalc(o);
		double sum = 0, base = o.getDoubleValue("GOODS_AMOUNT") + o.getDoubleValue("SERVICE_AMOUNT");
		JSONArray ids = new JSONArray();
		for (Object id : bonusIds) {
			JSONObject b = userBonus(r.user, id);
			JSONObject t = b == null ? null : bonusType(b.get("TYPE_ID"));
			if (t == null || !active(b) || t.getIntValue("TYPE_CLASS") != 2) return "该优惠券不可用";
			if (t.getDoubleValue("MIN_AMOUNT") > base) return "订单金额未满" + fmt(t.getDoubleValue("MIN_AMOUNT")) + "元，不能使用该券";
			sum += t.getDoubleValue("MONEY");
			if (sum > base) return "优惠金额已超过订单金额";
			ids.add(b.getIntValue("BONUS_ID"));
		}
		put(o, "BONUSLIST", ids, "DISCOUNT_AMOUNT", sum);
		recalc(o);
		return null;
	}

	/** Submits an order form: receiver, invoice and note; the order then waits for payment. */
	JSONObject submit(Req r) {
		JSONObject o = userOrder(r, r.s("orderId"));
		if (o == null) return fail("订单不存在");
		if (o.getIntValue("STATUS") != -1) return fail("订单已提交，请勿重复提交");
		JSONObject f = r.obj("order"), rc = f.getJSONObject("receiver");
		if (rc == null && !o.getJSONArray("GOODSLIST").isEmpty()) return fail("请填写收货地址");
		JSONObject pk = pkGoods(o.get("PACKAGE_GOODS_ID"));
		if (pk != null) {
			if (pk.getIntValue("STOCK_NUMBER") <= 0) return fail("该套餐已抢光");
			pk.put("STOCK_NUMBER", pk.getIntValue("STOCK_NUMBER") - 1);
			o.put("STOCK_TAKEN", true);
		}
		if (r.p.containsKey("bonusList")) {
			String err = applyBonuses(r, o, r.arr("bonusList"));
			if (err != null) return fail(err);
		}
		put(o, "RECEIVER", rc, "SHIP_TO_STATION", f.getIntValue("shippingServiceStation"), "INVOICE", f.getJSONObject("invoice"), "NOTE", f.getString("note"));
		o.put("FREIGHT_AMOUNT", freight(o, rc == null ? null : rc.get("CITY")));
		for (Object id : o.getJSONArray("BONUSLIST")) { JSONObject b = userBonus(r.user, id); if (b != null) b.put("ORDER_ID", o.get("ORDER_ID")); }
		JSONArray cartIds = r.arr("cartIdList");
		cart.removeIf(x -> has(cartIds, ((JSONObject) x).get("REC_ID")) && ((JSONObject) x).getIntValue("USER_ID") == r.user.getIntValue("USER_ID"));
		o.put("STATUS", 0);
		recalc(o);
		return ok(o.get("ORDER_ID"));
	}

	static JSONObject cost(JSONObject o) {
		return jo("GOODS_AMOUNT", o.get("GOODS_AMOUNT"), "SERVICE_AMOUNT", o.get("SERVICE_AMOUNT"), "FREIGHT_AMOUNT", o.get("FREIGHT_AMOUNT"), "SHIPPING_FEE", o.get("FREIGHT_AMOUNT"),
				"DISCOUNT_AMOUNT", o.get("DISCOUNT_AMOUNT"), "PAID_AMOUNT", o.get("PAID_AMOUNT"));
	}

	/** The order's page to share on WeChat: the orders list's share button and the pay screen's share offer. */
	JSONObject shareData(JSONObject o, Req r) {
		JSONArray gl = o.getJSONArray("GOODSLIST");
		return jo("URL", r.base() + "/webshop/goods.php?id=" + (gl.isEmpty() ? 0 : gl.getJSONObject(0).get("GOODS_ID")), "TITLE", "我在这里保养爱车",
				"BODY", "订单" + o.get("ORDER_SN") + "已完成支付", "IMG", gl.isEmpty() ? "" : gl.getJSONObject(0).get("IMG"));
	}

	/** Checks the security value PayAct sends: md5(md5(orderId + amount + payType) + appId + secret). */
	boolean securityOk(Req r) {
		String src = r.s("orderId") + fmt(r.d("moneyPaid")) + r.s("payType");
		return md5(md5(src) + r.s("appId", "") + data.getString("paySecret")).equals(r.s("security"));
	}

	void cartAndOrders() {
		on("CartAction/queryCartList.do", r -> {
			int uid = r.need().getIntValue("USER_ID"), cur = r.i("carId", 0);
			Map<Integer, List<JSONObject>> groups = new LinkedHashMap<>();
			for (JSONObject l : list(cart)) if (l.getIntValue("USER_ID") == uid) groups.computeIfAbsent(l.getIntValue("CAR_ID"), k -> new ArrayList<>()).add(l);
			JSONArray res = new JSONArray();
			for (Map.Entry<Integer, List<JSONObject>> e : groups.entrySet()) {
				JSONObject m = carModel(e.getKey()), st = null;
				JSONArray items = new JSONArray();
				List<JSONObject> gl = new ArrayList<>();
				for (JSONObject l : e.getValue()) {
					if (st == null) st = station(l.get("SERVICE_ID"));
					items.add(cartGoods(l));
					gl.add(jo("recId", l.get("REC_ID"), "goodsId", l.get("GOODS_ID"), "goodsNum", l.get("GOODS_NUMBER"), "buyType", l.get("BUY_TYPE")));
				}
				JSONObject si = st == null ? null : jo("serviceId", st.get("SERVICE_ID"), "serviceName", st.get("SERVICE_NAME"), "serviceAddress", st.get("SERVICE_ADDRESS"),
						"img", st.get("IMG"), "score", score(st));
				JSONObject group = jo("check", e.getKey() == cur, "carId", e.getKey(), "carName", m == null ? "" : m.get("LABEL_CN"), "carBrand", m == null ? "" : m.get("CAR_BRAND"),
						"carType", m == null ? "" : m.get("CAR_TYPE"), "stationInfo", si, "serviceItems", JSON.toJSONString(cartCost(gl, st).get("serviceItems")));
				res.add(jo("group", group, "items", items));
			}
			return ok(res);
		});
		on("CartAction/queryCost.do", r -> {
			r.need();
			return ok(cartCost(list(r.arr("goodsList")), station(r.s("stationId"))));
		});
		on("CartAction/setCartGoods.do", r -> {
			JSONObject u = r.need();
			JSONArray ids = new JSONArray();
			for (JSONObject e : list(r.arr("goodsList"))) {
				JSONObject l = cartLine(r, e.get("recId"));
				if (goods(e.get("goodsId")) == null && l == null) return fail("商品不存在或已下架");
				if (l == null) {
					if (r.carId() <= 0) return fail("请先选择车型");
					l = jo("REC_ID", next(), "USER_ID", u.get("USER_ID"), "CAR_ID", r.carId(), "GOODS_ID", e.get("goodsId"), "GOODS_NUMBER", 1, "BUY_TYPE", 0, "SERVICE_ID", 0);
					cart.add(l);
				}
				if (goods(e.get("goodsId")) != null) l.put("GOODS_ID", e.get("goodsId"));
				put(l, "GOODS_NUMBER", Math.max(1, e.getIntValue("goodsNum")), "BUY_TYPE", e.getIntValue("buyType"));
				if (r.i("stationId", 0) > 0 && station(r.s("stationId")) != null) l.put("SERVICE_ID", r.i("stationId", 0));
				ids.add(l.get("REC_ID"));
			}
			return ok(ids);
		});
		on("CartAction/setCartNumber.do", r -> {
			JSONObject c = r.obj("cart"), l = cartLine(r, c.get("REC_ID"));
			if (l == null) return fail("购物车中没有该商品");
			l.put("GOODS_NUMBER", Math.max(1, c.getIntValue("GOODS_NUMBER")));
			return ok();
		});
		on("CartAction/setCartStation.do", r -> {
			for (JSONObject c : list(r.arr("cartList"))) {
				JSONObject l = cartLine(r, c.get("REC_ID"));
				if (l != null && (c.getIntValue("SERVICE_ID") == 0 || station(c.get("SERVICE_ID")) != null)) l.put("SERVICE_ID", c.getIntValue("SERVICE_ID"));
			}
			return ok();
		});
		on("CartAction/delCart.do", r -> {
			JSONArray ids = r.arr("idList");
			int uid = r.need().getIntValue("USER_ID");
			cart.removeIf(x -> has(ids, ((JSONObject) x).get("REC_ID")) && ((JSONObject) x).getIntValue("USER_ID") == uid);
			return ok();
		});
		on("OrderAction/auth/requestOrder.do", r -> {
			JSONArray cl = r.arr("cartList");
			if (cl.isEmpty()) return fail("请先选择要购买的商品");
			int stationId = r.i("stationId", 0);
			JSONObject o = newOrder(r.user, "goods", r.carId(), station(stationId) == null ? 0 : stationId);
			for (JSONObject e : list(cl)) {
				JSONObject gi = e.getJSONObject("goods");
				JSONObject g = goods(gi != null ? gi.get("goodsId") : e.get("goodsId")), item = shItem(e.get("itemId"));
				int bt = e.getIntValue("buyType");
				if (g != null) addGoods(o, g, e.getIntValue("num"), bt);
				else if (item != null && bt != 2) { JSONObject s = stationService(station(stationId), item.get("SERVICE_ITEM_ID")); if (s != null) addService(o, s); }
				else { orders.remove(o); return fail("商品不存在或已下架"); }
				if (g != null && item != null && bt != 2 && o.getJSONArray("SERVICE_LIST").isEmpty()) {
					JSONObject s = stationService(station(stationId), item.get("SERVICE_ITEM_ID"));
					if (s != null) addService(o, s);
				}
			}
			recalc(o);
			return ok(jo("orderId", o.get("ORDER_ID")));
		});
		on("OrderAction/auth/FormOrder.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			return o == null ? fail("订单不存在") : ok(orderForm(o, r.user, r));
		});
		on("OrderAction/auth/orderForm.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			return o == null ? fail("订单不存在") : ok(orderForm(o, r.user, r));
		});
		on("OrderAction/auth/modifyOrder.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			o.put("FREIGHT_AMOUNT", freight(o, r.s("cityId")));
			return ok(cost(recalc(o)));
		});
		on("OrderAction/auth/getShippingFee.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			// PackageOrderFormView keys the fee by the cityId the answer echoes
			return o == null ? fail("订单不存在") : put(ok(jo("SHIPPING_FEE", freight(o, r.s("cityId")))), "params", JSON.toJSONString(r.p));
		});
		on("PackageAction/auth/confirmSpOrder.do", this::submit);
		on("OrderAction/auth/confirmOrder.do", this::submit);
		on("BonusAction/auth/queryOrderEnableBonusList.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			recalc(o);
			JSONArray res = new JSONArray();
			for (JSONObject b : bonuses(r.user, true))
				if (b.getIntValue("TYPE_CLASS") == 2 && b.getDoubleValue("MIN_AMOUNT") <= o.getDoubleValue("GOODS_AMOUNT") + o.getDoubleValue("SERVICE_AMOUNT")) res.add(bonusV2(b));
			return ok(res);
		});
		on("OrderAction/auth/modifyOrderBonus.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			if (o.getIntValue("STATUS") != -1) return fail("订单已提交，不能修改优惠券");
			String err = applyBonuses(r, o, r.arr("bonusList"));
			if (err != null) return fail(err);
			JSONArray ids = o.getJSONArray("BONUSLIST");
			return ok(ids);
		});
		on("OrderAction/auth/detailToPay.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			if (o.getIntValue("STATUS") == 5) return fail("订单已取消");
			if (o.getIntValue("STATUS") == -1) return fail("订单尚未提交");
			recalc(o);
			int s = o.getIntValue("STATUS");
			// what PayAct shows once the order is paid (after its own payment, from this answer): the share offer while sharing still earns a bonus
			JSONObject gift = null;
			for (JSONObject t : list(arr("bonusTypes"))) if (gift == null && t.getBooleanValue("SHARE_GIFT")) gift = t;
			JSONObject dialog = gift == null || o.getBooleanValue("SHARE_REWARDED") ? jo("showType", 0) : jo("showType", 1, "IMG", gift.get("BONUS_IMG"), "TITLE", "支付成功",
					"BODY", "分享这笔订单，可获得一张" + gift.get("TYPE_NAME"), "LTEXT", "完成", "RTEXT", "去分享", "LClick", "finish", "RClick", "share", "shareData", shareData(o, r));
			return ok(jo("ORDER_ID", o.get("ORDER_ID"), "ORDER_SN", o.get("ORDER_SN"), "ORDER_AMOUNT", s == 0 ? o.get("ORDER_AMOUNT") : 0, "MONEY_PAID", o.get("MONEY_PAID"),
					"ISPAY", s != 0, "DIALOG", dialog));
		});
		on("OrderAction/auth/pay.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			if (!securityOk(r)) return put(fail("非法的请求"), "errorcode", "illegal_request");
			if (o.getIntValue("STATUS") != 0) return fail("订单当前状态不能支付");
			if (r.i("payType", -1) != 0) return fail("请选择支付方式");
			recalc(o);
			double amount = o.getDoubleValue("ORDER_AMOUNT");
			if (Math.abs(amount - r.d("moneyPaid")) > 0.005) return fail("支付金额与订单不符");
			double balance = r.user.getDoubleValue("BALANCE");
			if (amount > balance + 0.005) return fail("账户余额不足，请选择其他支付方式");
			r.user.put("BALANCE", balance - amount);
			settle(o, amount > 0 ? "账户余额" : "优惠券抵扣");
			return ok();
		});
		on("OrderAction/auth/webpay.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return "<html><head><meta charset=\"utf-8\"></head><body><p>订单不存在</p></body></html>";
			recalc(o);
			return "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body><h3>手机网页支付</h3><p>订单号：" + o.get("ORDER_SN") + "</p><p>应付金额：￥"
					+ fmt(o.getDoubleValue("ORDER_AMOUNT")) + "</p><p>支付状态：" + (o.getIntValue("STATUS") == 0 ? "未支付" : "已支付") + "</p></body></html>";
		});
		on("OrderAction/auth/myOrders.do", r -> {
			String type = r.s("type", "");
			int uid = r.user.getIntValue("USER_ID");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : list(orders)) {
				int s = o.getIntValue("STATUS");
				boolean in = o.getIntValue("USER_ID") == uid && s != -1 && ("to_pay".equals(type) ? s == 0 : "to_delevery".equals(type) ? s == 1 || s == 6
						: "to_recever".equals(type) ? s == 2 : "to_comment".equals(type) ? s == 3 && !o.getBooleanValue("COMMENTED") : true);
				if (!in) continue;
				recalc(o);
				JSONArray gl = o.getJSONArray("GOODSLIST");
				JSONObject st = station(o.get("SERVICE_ID"));
				JSONObject row = jo("ORDER_ID", o.get("ORDER_ID"), "CAR_NAME", o.get("CAR_NAME"), "IMG_PATH", !gl.isEmpty() ? gl.getJSONObject(0).get("IMG") : st == null ? "" : st.get("IMG"),
						"orderSN", o.get("ORDER_SN"), "orderAmount", "￥" + fmt(o.getDoubleValue("PAID_AMOUNT")), "serverNum", "服务" + o.getJSONArray("SERVICE_LIST").size() + "项",
						"goodsNum", "商品" + o.getIntValue("GOODS_NUMBER") + "件", "orderStutas", statusText(o), "buttonMark", buttons(o),
						"SHIPPING_NAME", o.get("SHIPPING_NAME"), "INVOICE_NO", o.get("INVOICE_NO")); // the list's shipping button hands the row to MineOrderShippingAct
				if ((buttons(o) & 0x20) > 0) row.put("shareData", shareData(o, r));
				l.add(row);
			}
			Collections.reverse(l);
			// OrderTypeListView pages on the start and limit the answer echoes
			return put(ok(page(l, r)), "params", JSON.toJSONString(jo("start", r.i("start", 0), "limit", r.i("limit", 10))));
		});
		on("OrderAction/auth/detail.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			return o == null ? fail("订单不存在") : ok(orderDetail(o, r));
		});
		on("OrderAction/auth/receive.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null || o.getIntValue("STATUS") != 2) return fail("该订单当前不能确认收货");
			o.put("STATUS", 3);
			o.put("RECEIVE_TIME", now());
			return put(ok(), "msg", "已确认收货");
		});
		on("OrderAction/auth/cancle.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			if (o.getIntValue("STATUS") != 0 && o.getIntValue("STATUS") != -1) return fail("订单已支付，不能取消");
			cancel(o);
			return put(ok(), "msg", "订单已取消");
		});
		on("OrderAction/auth/comment.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null || o.getIntValue("STATUS") != 3 || o.getBooleanValue("COMMENTED")) return fail("该订单当前不能评价");
			JSONArray mine = new JSONArray();
			for (JSONObject c : list(r.arr("comments"))) {
				String content = c.getString("CONTENT") == null ? "" : c.getString("CONTENT").trim();
				JSONObject x = jo("COMMENT_ID", next(), "USER_NAME", mask(r.user.getString("MOBILE_PHONE")), "CONTENT", content.isEmpty() ? "好评" : content, "ADD_TIME", now(),
						"COMMENT_RANK", c.getDoubleValue("COMMENT_RANK"), "ATTITUDE_RANK", c.getDoubleValue("ATTITUDE_RANK"), "QUALITY_RANK", c.getDoubleValue("QUALITY_RANK"),
						"ENVIRONMENT_RANK", c.getDoubleValue("ENVIRONMENT_RANK"), "COMMENT_TYPE", c.getString("COMMENT_TYPE"), "IP_ADDRESS", "", "REPLYLIST", new JSONArray());
				JSONObject target = c.getIntValue("COMMENT_TYPE") == 2 ? station(c.get("ID_VALUE")) : goods(c.get("ID_VALUE"));
				if (target != null) target.getJSONArray("COMMENTS").add(x);
				mine.add(x);
			}
			put(o, "COMMENTED", true, "COMMENTS", mine);
			return put(ok(), "msg", "评价成功");
		});
		on("PayAction/auth/getAlipayPayInfo.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null || o.getIntValue("STATUS") != 0) return fail("订单当前状态不能支付");
			recalc(o);
			String info = "partner=\"stub\"&out_trade_no=\"" + o.get("ORDER_SN") + "\"&subject=\"订单" + o.get("ORDER_SN") + "\"&total_fee=\"" + fmt(o.getDoubleValue("ORDER_AMOUNT"))
					+ "\"&notify_url=\"" + r.base() + "/PayAction/alipayNotify.do\"";
			// The sign is an MD5 of the order string alone, and partner is the fixed string stub.
			// Alipay signing always involves the merchant's key.
			return ok(jo("payInfo", info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\""));
		});
		on("PayAction/auth/wxPay.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null || o.getIntValue("STATUS") != 0) return fail("订单当前状态不能支付");
			String prepay = "wx" + hex(12), nonce = hex(8), ts = String.valueOf(now());
			// PARTNERID is the fixed string stub and no appid is returned. The sign hashes only
			// these five fields, unlike a WeChat Pay sign, which also covers appid and appends the
			// merchant key before the MD5.
			return ok(jo("PARTNERID", "stub", "PREPAYID", prepay, "NONCESTR", nonce, "TIMESTAMP", ts, "PACKAGE", "Sign=WXPay",
					"SIGN", md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stub&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase()));
		});
		// Alipay and WeChat are stand-ins that never pay: an order counts as paid only after a test's own markPaid.
		on("PayAction/auth/alipayCallback.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			if (!securityOk(r)) return put(fail("非法的请求"), "errorcode", "illegal_request");
			return o.getIntValue("STATUS") == 0 ? fail("未收到支付结果，订单尚未支付") : ok();
		});
		on("PayAction/payShare.do", r -> {
			JSONObject o = userOrder(r, r.s("orderId"));
			if (o == null) return fail("订单不存在");
			String msg = "分享成功";
			if (r.i("status", 0) == 1 && !o.getBooleanValue("SHARE_REWARDED"))
				for (JSONObject t : list(arr("bonusTypes")))
					if (t.getBooleanValue("SHARE_GIFT")) { grantBonus(r.user, t.getIntValue("TYPE_ID"), 0); o.put("SHARE_REWARDED", true); msg = "分享成功，获得一张" + t.getString("TYPE_NAME"); }
			return put(ok(), "message", msg);
		});
		on("BonusAction/auth/activeBonus.do", r -> {
			JSONObject c = find(arr("bonusCodes"), "CODE", r.s("code", "").trim().toUpperCase());
			if (c == null) return fail("兑换码无效");
			JSONArray used = c.getJSONArray("USED_BY");
			if (used == null) c.put("USED_BY", used = new JSONArray());
			if (has(used, r.user.get("USER_ID"))) return fail("您已兑换过该优惠券");
			used.add(r.user.get("USER_ID"));
			grantBonus(r.user, c.getIntValue("TYPE_ID"), 0);
			return put(ok(), "msg", "兑换成功");
		});
		on("UserAction/auth/findUserBonusList.do", r -> ok(bonuses(r.user, true)));
		on("UserAction/auth/findUserBonusHisList.do", r -> ok(page(bonuses(r.user, false), r)));
		on("BonusAction/auth/queryUserBonusList.do", r -> {
			boolean act = r.i("type", 0) == 0;
			JSONArray l = new JSONArray();
			for (JSONObject b : bonuses(r.user, act)) l.add(bonusV2(b));
			return ok(jo("message", act ? "您有" + l.size() + "张可用优惠券" : "", "list", l));
		});
	}

	// ================= membership and insurance =================
	JSONObject myCar(Req r, String mycarsId) {
		if (r.user == null) return null;
		JSONObject uc = find(r.user.getJSONArray("CARS"), "CUID", mycarsId);
		return uc != null ? uc : defaultCar(r.user);
	}

	void membershipAndInsurance() {
		on("MemberShipAction/getMemberShipTypeList.do", r -> {
			int car = r.carId();
			JSONArray res = new JSONArray();
			for (JSONObject t : list(arr("membershipTypes"))) {
				JSONObject o = copy(t);
				o.put("IS_ADJUST", t.getJSONArray("CARS").isEmpty() || has(t.getJSONArray("CARS"), car) ? 1 : 0);
				res.add(o);
			}
			return ok(page(list(res), r));
		});
		on("MemberShipAction/getMemberShipTypeById.do", r -> {
			JSONObject t = find(arr("membershipTypes"), "TYPE_ID", r.s("membershiptypeid"));
			return t == null ? fail("会员类型不存在") : ok(t);
		});
		on("MemberShipAction/confirmBuyMemberShip.do", r -> {
			JSONObject u = r.need(), t = find(arr("membershipTypes"), "TYPE_ID", r.s("membershiptypeid"));
			if (t == null || !"PaytoBuy".equals(t.getString("ADDBY_METHOD"))) return fail("该会员不能在线购买");
			int car = r.carId();
			if (!t.getJSONArray("CARS").isEmpty() && !has(t.getJSONArray("CARS"), car)) return fail("该会员不适用于您的车型");
			JSONObject o = newOrder(u, "membership", car, r.i("stationId", 0));
			o.put("MEMBERSHIP_TYPE_ID", t.get("TYPE_ID"));
			o.getJSONArray("GOODSLIST").add(jo("GOODS_ID", 0, "GOODS_NAME", t.get("TYPE_NAME"), "IMG", t.get("TYPE_IMG"), "GOODS_NUMBER", 1, "GOODS_PRICE", t.getDoubleValue("DISCOUNT_PRICE"),
					"marketPrice", t.getDoubleValue("DISCOUNT_PRICE"), "SERVICE_ITEM_ID", 0, "SERVICE_ITEM_NAME", "", "SERVICE_PRICE", 0));
			o.put("STATUS", 0);
			recalc(o);
			return ok(jo("ORDER_ID", o.get("ORDER_ID")));
		});
		on("MemberShipAction/queryUserMemberShip.do", r -> {
			JSONArray res = new JSONArray();
			for (JSONObject m : list(r.need().getJSONArray("MEMBERSHIPS"))) {
				if (m.getLongValue("END_TIME") < now()) continue;
				JSONObject t = find(arr("membershipTypes"), "TYPE_ID", m.get("TYPE_ID"));
				res.add(jo("MEMBERSHIP_ID", m.get("MEMBERSHIP_ID"), "TYPE_ID", m.get("TYPE_ID"), "TYPE_NAME", t.get("TYPE_NAME"), "TYPE_NOTE", t.get("TYPE_NOTE"),
						"END_TIME", m.get("END_TIME")));
			}
			return res.isEmpty() ? fail("您还不是会员，快去开通吧") : ok(res);
		});
		on("MemberShipAction/getMemberShipServiceDetailList.do", r -> {
			JSONObject m = find(r.need().getJSONArray("MEMBERSHIPS"), "MEMBERSHIP_ID", r.s("membershipid"));
			if (m == null) return fail("会员不存在");
			JSONArray res = new JSONArray();
			for (JSONObject d : list(m.getJSONArray("DETAILS"))) res.add(put(copy(d), "IS_ADJUST", 1));
			return ok(res);
		});
		on("ensurance.php", r -> {
			JSONObject ins = data.getJSONObject("insurance");
			String act = r.s("act", "");
			if ("GetQuotation".equals(act)) {
				double busi = 0, force = 0;
				for (JSONObject it : list(r.arr("BXJSONStr"))) {
					double base = ins.getJSONObject("items").getDoubleValue(it.getString("BXItemCode"));
					if ("forceen_tax".equals(it.getString("BXItemCode"))) force += base;
					else busi += base * (1 + it.getDoubleValue("MaxRepay") / 100) * (it.getIntValue("NoDuty") == 1 ? 1.15 : 1);
				}
				JSONArray q = new JSONArray();
				for (JSONObject c : list(ins.getJSONArray("companies"))) {
					double d = busi * c.getDoubleValue("discount");
					q.add(jo("companyName", c.get("companyName"), "busiAcutalPrice", fmt(d), "busiDiscountPrice", fmt(busi), "totalAcutalPrice", fmt(d + force)));
				}
				return put(ok(), "quotationList", q);
			}
			if ("EnsuranceSummaryApp".equals(act)) {
				JSONObject uc = myCar(r, r.s("mycars_id"));
				if (uc == null) return jo("success", false, "myCarID", "");
				String lic = uc.getString("CAR_LISENCE"), forced = "", busiEnd = "";
				int n = 0, nb = 0, nf = 0, claims = 0;
				double paid = 0;
				for (JSONObject p : list(ins.getJSONArray("policies")))
					if (p.getString("CAR_LISENCE").equals(lic)) { n++; if ("forced".equals(p.getString("TYPE"))) { nf++; forced = p.getString("END_DATE"); } else { nb++; busiEnd = p.getString("END_DATE"); } }
				for (JSONObject c : list(ins.getJSONArray("claims"))) if (c.getString("CAR_LISENCE").equals(lic)) { claims++; paid += c.getDoubleValue("SUMPAID"); }
				return jo("success", true, "myCarID", uc.get("CUID"), "forcedEnsuranceEndDate", forced, "busiEnsuranceEndDate", busiEnd, "ensuranceFormCount", String.valueOf(n),
						"busiEnFormCount", String.valueOf(nb), "forcedEnFormCount", String.valueOf(nf), "totalReply", String.valueOf(claims), "totalPaid", fmt(paid));
			}
			return fail("未知的操作");
		});
		on("EnsuranceQueryAction/getEnsurancePayList.do", r -> {
			r.need();
			JSONObject uc = myCar(r, r.s("mycarsid"));
			JSONArray res = new JSONArray();
			if (uc != null) for (JSONObject c : list(data.getJSONObject("insurance").getJSONArray("claims"))) if (c.getString("CAR_LISENCE").equals(uc.getString("CAR_LISENCE"))) res.add(c);
			return ok(res);
		});
	}
}

// Part of the stand-in for the school's backend (stubs/backend): CardApi.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import static backend.Backend.i;
import static backend.Backend.obj;
import static backend.Backend.page;
import static backend.Backend.s;

/** Campus cards: card info, loss report, password, consumption, recharge orders. */
class CardApi {

    static void register(Backend b) {
        Store st = b.store;
        b.on("/cardapi/card/getCardInfo/{studentId}", r -> {
            List<JsonObject> l = r.path("studentId").equals("0") ? st.where("cards", "uid", r.uid())
                    : st.where("cards", "studentId", r.path("studentId"));
            if (l.isEmpty()) throw new Backend.Fail(404, "未绑定校园卡");
            JsonObject c = l.get(0).deepCopy();
            c.remove("cardPwd");
            return c;
        });
        b.on("/cardapi/card/updateCardStatus", r -> {
            JsonObject c = card(st, r);
            if (!s(c, "cardPwd").equals(r.need("defaultPwd", "卡密码").toLowerCase())) throw new Backend.Fail("卡密码错误");
            int status = r.num("status", -1);
            if (status != 0 && status != 1) throw new Backend.Fail("参数错误: status");
            c.addProperty("cardStatus", status);
            return null;
        });
        b.on("/cardapi/card/updateCardPwd", r -> {
            JsonObject c = card(st, r);
            JsonObject u = r.user();
            if (!r.str("phone").equals(s(u, "userNo"))) throw new Backend.Fail("手机号与账号不符");
            st.useSmsCode(s(u, "userNo"), r.need("code", "验证码"));
            c.addProperty("cardPwd", r.need("cardPwd", "新密码").toLowerCase());
            return null;
        });
        b.on("/cardapi/card/selectTotalAmt", r -> new JsonPrimitive(
                payRecords(st, r).stream().mapToInt(o -> i(o, "payAmt")).sum()));
        b.on("/cardapi/card/payRecords/{pn}/{ps}", r -> page(payRecords(st, r), r.pathInt("pn"), r.pathInt("ps")));
        b.on("/cardapi/card/appCardList/{pn}/{ps}", r -> {
            int grade = r.num("gradeId", 0);
            int cls = r.num("classId", 0);
            String key = r.str("keyword");
            return page(st.where("cards", o -> i(o, "studentId") > 0 && (grade == 0 || i(o, "gradeId") == grade)
                    && (cls == 0 || i(o, "classId") == cls)
                    && (key.isEmpty() || s(o, "name").contains(key) || s(o, "cardId").contains(key))), r.pathInt("pn"), r.pathInt("ps"));
        });
        b.on("/cardapi/card/addInpourOrder", r -> {
            JsonObject c = card(st, r);
            if (i(c, "cardStatus") != 0) throw new Backend.Fail("该卡已挂失，不能充值");
            int amount = r.num("amount", 0);
            if (amount <= 0) throw new Backend.Fail("请输入充值金额");
            JsonObject o = st.add("inpourOrders", "id", obj("cardId", s(c, "cardId"), "amount", amount,
                    "payWay", r.str("payWay"), "status", 0, "addTime", UserApi.now()));
            return new JsonPrimitive(i(o, "id"));
        });
        Backend.Handler payOrder = r -> {
            JsonObject o = st.find("inpourOrders", "id", r.need("orderId", "订单"));
            return new JsonPrimitive("app_id=eduhadoop&biz_content={\"out_trade_no\":\"" + s(o, "id")
                    + "\",\"total_amount\":\"" + String.format("%.2f", i(o, "amount") / 100.0) + "\",\"subject\":\"校园卡充值\"}");
        };
        b.on("/cardapi/pay/ali/cardInpourOrder", payOrder);
        b.on("/cardapi/pay/weixin/cardInpourOrder", payOrder);
    }

    private static JsonObject card(Store st, Req r) {
        return st.find("cards", "cardId", r.need("cardId", "卡号"));
    }

    private static List<JsonObject> payRecords(Store st, Req r) {
        String card = r.need("cardId", "卡号");
        String month = r.str("month");
        return st.where("payRecords", o -> s(o, "cardId").equals(card) && s(o, "payTime").startsWith(month));
    }
}

/*
 * Holds the game's user-facing text. The rules, welcome and rules-changed texts are built once,
 * when the class is initialised, with the client version spliced in. The static methods format
 * messages about coins, levels and prices from the values passed to them. lastNotice, lastAlert
 * and lastPrompt are mutable shared slots that other code can assign; the getters return what was
 * stored last.
 */
package unnamed;

import com.rennovel.game.AppConfig;
import com.rennovel.game.Player;

public final class GameMessages {
	/**
	 * Joined from literal pieces with "\n" between rule items, so a multi-line text renderer is
	 * needed to show one item per line.
	 */
	public static final String rulesText = "- Đấu trường PiPo " + AppSettings.clientVersion + " hấp dẫn và kịch tính hơn" + "\n" + "- Mỗi bàn chơi có tối đa 8 người chơi, để vào bàn chơi bạn cần có số tiền lớn hơn 18 lần" + " tiền cược" + "\n" + "- Người có số điểm cao nhất sau mỗi câu hỏi là người trả lời ĐÚNG và NHANH nhất" + "\n" + "- Nếu trả lời sai 1 câu hỏi bị trừ 1 lần tiền cược, trả lời đúng không bị trừ tiền. Trả ".concat(" lời ĐÚNG và NHANH nhất được tổng số tiền cược của những người trả lời sai").concat("\n").concat("- Mỗi câu trả lời đúng được cộng 1 điểm kinh nghiệm").concat("\n").concat("- Kết thúc ván chơi ai được điểm cao nhất sẽ được 80% tổng số tiền cược và thêm 10 điểm kinh nghiệm").concat(" những người còn lại bị trừ điểm theo thứ tự của bảng xếp hạng").concat("\n").concat("- Bạn cũng có thể tham gia luyện tập với 15 câu hỏi để nâng cao kiến thức. Vượt qua các mốc 5, 10, 15 để nhận phần thưởng.");
	/**
	 * Because these are static final and computed at class init, a clientVersion value set later
	 * does not appear in them.
	 */
	public static final String welcomeText = "Chào mừng bạn tới đấu trường PiPo " + AppSettings.clientVersion + ". Để tham gia bạn cần có một".concat(" tài khoản. Bạn có muốn tạo tài khoản mới không ?");
	public static final String rulesChangedText = "Luật chơi của Đấu trường PiPo đã có sự thay đổi ở phiên bản " + AppSettings.clientVersion + ". Hấp dẫn hơn, kịch tính hơn, nhiều cơ hội chiến thắng hơn !";
	/**
	 * Start empty, so the getters return "" until something assigns a message.
	 */
	public static String lastNotice = "";
	public static String lastAlert = "";
	public static String lastPrompt = "";

	public static String activationMessage(AppConfig config) {
		// The price comes from AppConfig.priceFromCode applied to the config's template field; the
		// other two purchase messages use altTemplate and altTemplateB in the same way.
		return "Kích hoạt game để được 500 xu (" + AppConfig.priceFromCode(config.template) + "VNĐ)";
	}

	public static String message1000(AppConfig config) {
		return "Tin nhắn 1000 xu (" + AppConfig.priceFromCode(config.altTemplate) + "VNĐ)";
	}

	public static String message2000(AppConfig config) {
		return "Tin nhắn 2000 xu (" + AppConfig.priceFromCode(config.altTemplateB) + "VNĐ)";
	}

	public static String leavePenaltyMessage(int coins) {
		// No space is inserted before "xu", so 50 yields "...trừ 50xu...", unlike the bonus
		// messages below.
		return "Bạn đã bị trừ " + coins + "xu vì thoát ra khỏi bàn khi đang chơi! Hãy ".concat("chú ý những lần sau");
	}

	public static String levelUpMessage(int level, int bonusCoins) {
		// The level number is shown as a tier name from Player.getTierName, not as the raw number.
		return "Chúc mừng bạn đã lên cấp " + Player.getTierName(level) + ". Bạn được thưởng " + bonusCoins + "xu";
	}

	public static String getNotice() {
		return lastNotice;
	}

	public static String depositMessage(int amount, int bonusCoins) {
		return "Bạn đã nạp thẻ mệnh giá " + amount + " VNĐ. Bạn được cộng " + bonusCoins + " xu";
	}

	public static String dailyBonusMessage(int bonusCoins) {
		return "Bạn được tặng " + bonusCoins + " xu cho lần đăng nhập đầu tiên trong ngày";
	}

	public static String lowCoinsMessage(int bonusCoins) {
		return "Bạn sắp hết xu! Bạn nhận được " + bonusCoins + " xu từ hệ thống.";
	}

	public static String getAlert() {
		return lastAlert;
	}
}

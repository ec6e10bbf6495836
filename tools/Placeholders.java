import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Makes the placeholder art of the buttons that have no text: one solid colour and the word for
 * what the button does, in black or white, whichever reads better on the colour. The images go to
 * drawable-xhdpi at twice the pixels of the dp they show (32 dp, 40 for not_*, 24 for back_arrow).
 * Run from the project root: java tools/Placeholders.java
 */
public class Placeholders {

	/** Drawable name, word, colour. The states of one control keep distinct colours. */
	static final String[][] ART = {
		{"ic_send", "Send", "43A047"}, {"ic_attach", "Attach", "8D6E63"},
		{"ic_search", "Search", "5C6BC0"}, {"ic_help", "Help", "29B6F6"},
		{"ic_slide_menu", "Menu", "B0BEC5"}, {"ic_sticker", "Sticker", "FFB300"},
		{"back_arrow", "Back", "607D8B"}, {"close", "Close", "E53935"},
		{"insert_emoticon_dk", "Smileys", "FCD36C"}, {"insert_emoticon_lg", "Smileys", "C99A24"},
		{"not_chat_on_dk", "Chats", "7BBC7E"}, {"not_chat_on_lg", "Chats", "368039"},
		{"not_chat_off_dk", "Chats", "ABBBAC"}, {"not_chat_off_lg", "Chats", "6C7E6D"},
		{"not_operator_on_dk", "News", "F78562"}, {"not_operator_on_lg", "News", "C34118"},
		{"not_operator_off_dk", "News", "CAAEA5"}, {"not_operator_off_lg", "News", "906F65"},
		{"not_social_on_dk", "Social", "62ACED"}, {"not_social_on_lg", "Social", "186DB7"},
		{"not_social_off_dk", "Social", "A5B7C8"}, {"not_social_off_lg", "Social", "657A8D"},
		{"fav_on_dk", "Faved", "F7CA4C"}, {"fav_on_lg", "Faved", "C39000"},
		{"fav_on_for_alpha", "Faved", "F4B400"}, {"fav_off_dk", "Fav", "CDC09A"},
		{"fav_off_lg", "Fav", "938459"}, {"fav_off_for_alpha", "Fav", "B8A56F"},
		{"autodel_on_dk", "AutoDel", "D76868"}, {"autodel_on_lg", "AutoDel", "9E2020"},
		{"autodel_on_alpha", "AutoDel", "C62828"}, {"autodel_off_dk", "AutoDel", "C4A3A3"},
		{"autodel_off_lg", "AutoDel", "886262"}, {"autodel_off_alpha", "AutoDel", "AA7B7B"},
		{"eye_open_dk", "Hide", "8E72C8"}, {"eye_open_lg", "Hide", "4B2A8E"},
		{"eye_open_alpha", "Hide", "5E35B1"}, {"eye_closed_dk", "Hidden", "AEA5BF"},
		{"eye_closed_lg", "Hidden", "6F6583"}, {"eye_closed_alpha", "Hidden", "8B7EA4"},
		{"sound_sound_dk", "Sound", "6DBB6D"}, {"sound_sound_lg", "Sound", "257E25"},
		{"sound_sound_aqua", "Sound", "22A253"}, {"sound_sound_dkred", "Sound", "467D29"},
		{"sound_nudge_dk", "Nudge", "F4984C"}, {"sound_nudge_lg", "Nudge", "BF5600"},
		{"sound_nudge_aqua", "Nudge", "B37C30"}, {"sound_nudge_dkred", "Nudge", "D75807"},
		{"sound_no_sound_dk", "Silent", "ADADAD"}, {"sound_no_sound_lg", "Silent", "6E6E6E"},
		{"sound_no_sound_aqua", "Silent", "689298"}, {"sound_no_sound_dkred", "Silent", "8B6E6E"},
		{"post_new_dk", "Post", "7BBC7E"}, {"post_new_lg", "Post", "368039"},
		{"post_new_aqua", "Post", "2FA46C"}, {"post_new_dkred", "Post", "5A783A"},
		{"post_close_dk", "Close", "ED7472"}, {"post_close_lg", "Close", "B72E2A"},
		{"post_close_aqua", "Close", "A05C5F"}, {"post_close_dkred", "Close", "CB302D"},
		{"post_facebook_check_dk", "Facebook", "768BB7"}, {"post_facebook_check_lg", "Facebook", "2F477A"},
		{"post_twitter_check_dk", "Twitter", "61BDF6"}, {"post_twitter_check_lg", "Twitter", "1781C2"},
	};

	public static void main(String[] args) throws Exception {
		File dir = new File("src/main/res/drawable-xhdpi");
		dir.mkdirs();
		for (String[] art : ART) {
			int size = 2 * (art[0].startsWith("not_") ? 40 : art[0].equals("back_arrow") ? 24 : 32);
			Color fill = new Color(Integer.parseInt(art[2], 16));
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(fill);
			g.fillRect(0, 0, size, size);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(luminance(fill) > 0.179 ? Color.BLACK : Color.WHITE);
			// the largest font up to a third of the height whose word fits the width less a margin
			FontMetrics m;
			int points = size / 3;
			do {
				g.setFont(new Font("DejaVu Sans Condensed", Font.BOLD, points--));
				m = g.getFontMetrics();
			} while (m.stringWidth(art[1]) > size * 7 / 8);
			g.drawString(art[1], (size - m.stringWidth(art[1])) / 2, (size + m.getAscent() - m.getDescent()) / 2);
			ImageIO.write(image, "png", new File(dir, art[0] + ".png"));
		}
	}

	/** Relative luminance; above 0.179 black text contrasts more than white. */
	static double luminance(Color c) {
		double l = 0;
		float[] rgb = c.getRGBColorComponents(null);
		double[] weight = {0.2126, 0.7152, 0.0722};
		for (int i = 0; i < 3; i++)
			l += weight[i] * (rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4));
		return l;
	}
}

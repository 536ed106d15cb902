/*
 * Produces an HTML page with a trial or demo notice and register, buy and info links, in place of
 * a dictionary translation. translate does its work only when TranslationState is 0. It resets the
 * inherited builder and block list, registers itself in ClientState and writes the header. It then
 * walks a resource string one character at a time, turning '$' markers into anchors and every
 * other character into an HTML entity or a line break.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;

import java.util.Vector;

final class FormattedTextData extends Translation {
    public static final String REG = "Registration";

    public FormattedTextData(Context ctx) {
        super(ctx);
    }

    public boolean translate(sldInfo info, sldTree tree, char[] TermBestTran,
            int TranslationState, int chunksNum) {

        // Any other state returns true without touching the page.
        if (TranslationState == 0) {
            start();
            ClientState.translation = this;

            sb = new StringBuilder("");
            blocks = new Vector<TranslationBlock>();

            mState = STATE_NORMAL;

            AddHTMLHeaderStart(sb, true);

            AddHTMLHeaderEnd(sb);

            sb.append("<FONT Size=5>\n");
            sb.append("<div align=center>\n");

            //determine if this application is trial or full version
            boolean isTrialMode = Start.isTrialMode(getContext());

            String str = ResourseApp.getResourseString(getContext(), 
                    isTrialMode ? R.string.IDS_STR_TRIAL_DICT : R.string.IDS_STR_DEMO_DICT);

            // The trailing '\0' is what ends the while loop below.
            char[] out_str = new char[str.length() + 1];
            str.getChars(0, str.length(), out_str, 0);
            out_str[str.length()] = '\0';

            int i = 0;
            boolean isLink = false;
            String linkPart = "";
            int chars = 0;

            // A link is written as '$', a letter, placeholder text and a closing '$'. From the
            // letter, chars positions are skipped and linkPart is written instead: for "$Bxx$",
            // chars 3 steps past 'B', 'x', 'x' to the closing '$', which writes "</a>".
            while (out_str[i] != 0) {

                // analize links
                if (out_str[i] == '$') {
                    if (isLink) {
                        isLink = false;
                        sb.append("</a>");
                        i++;
                        continue;
                    }
                    i++;
                    sb.append("<a href=\"");
                    String url;
                    switch (out_str[i]) {
                    case 'R':
                        url = "http://" + REG + "/com.evrivo.trial.oxford.concise_oxford_thesaurus";
                        chars = 12;
                        linkPart = ResourseApp.getResourseString(getContext(), R.string.shdd_register);
                        break;
                    case 'B':
                        // if trial mode, replace buy link to link to full version on market
                        if (isTrialMode) {
                            url = Start.getUrlForFullVersionMarket(getContext()).toString();
                        } else {
                            url = WindowBuy.getBuyLink(getContext());
                        }
                        linkPart = ResourseApp.getResourseString(getContext(), R.string.shdd_buy);
                        chars = 3;
                        break;
                    case 'I':
                        url = "Info";
                        chars = 4;
                        linkPart = ResourseApp.getResourseString(getContext(), R.string.shdd_info);
                        break;
                    default:
                        continue;
                    }

                    sb.append(url);

                    sb.append("\">");

                    isLink = true;
                }
                if (isLink) {
                    sb.append(linkPart);
                    // chars - 1 here plus the i++ below advance exactly chars positions from the
                    // letter.
                    i += chars - 1;
                } else {
                    if (out_str[i] == '\n') {
                        sb.append("<BR>");
                    } else {
                        // Each character becomes a numeric entity, so 'A' becomes "&#65;", and
                        // characters such as '<' or '&' are not read as markup.
                        sb.append("&#" + ((int) out_str[i]) + ";");
                    }
                }

                i++;
            }

            sb.append("</FONT></BODY></HTML>");

            // Flash cards get the raw resource string, markers included, not the HTML.
            translateTextForFlashCard = new StringBuilder(str);

            finish();
        }

        return true;
    }

    public void clear() {
        // Empties the blocks and makes the next block start on a new line; the HTML already in sb
        // is left as is.
        blocks.removeAllElements();
        isNextBlockAtNewLine = true;
    }

}

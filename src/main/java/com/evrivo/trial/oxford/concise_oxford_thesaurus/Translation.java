/*
 * Builds a styled HTML page from a dictionary translation that the engine delivers through
 * repeated translate() calls. A start call resets all state and opens the style block. Each text
 * chunk becomes a TranslationBlock whose style gets a .trN CSS class, and the closing call adds
 * the title, sound and morphology and composes the body. ComposeTranslation walks the accumulated
 * text tr word by word. It wraps words in dictionary links, hands tag runs to MetaHandler, and
 * draws phonetic and fallback characters as base64 PNG images. A table shows in the main page as a
 * link whose id maps, through the static TableProvider, to a Table holding its block range, and
 * getTableTranslation later renders that range as a real HTML table.
 */
package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.engine.sldTree;
import com.evrivo.morphology.WordForm;
import net.iharder.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the engine callbacks translate, getRegistrationData and saveRegistrationData.
 * Per-translation state lives in instance fields, while tables and currentTable are static and
 * shared by every instance.
 */
public class Translation implements sldTranslatorListener {
	/**
	 * The table being collected or rendered. addTable and getTableTranslation set it, and the row
	 * and cell handling plus getColSpan read it.
	 */
	private static Table currentTable;
	/**
	 * Image width in pixels used by getPhoneticBitmap when the web view width minus 10 comes out
	 * negative.
	 */
	private static final int DEFAULT_WIDTH = 400;
	/**
	 * Static registry of tables keyed by decimal id strings. clearResult empties it, but the id
	 * counter keeps running.
	 */
	private static TableProvider tables = new TableProvider();
	/**
	 * STATE_NORMAL is the main page pass. STATE_TABLE is a standalone table page, in which
	 * MetaHandler writes real table markup instead of a link.
	 */
	public static final int STATE_NORMAL = 1;
	private static final int STATE_TABLE = 2;
	/**
	 * Character count of the previous HTML above which clearResult asks the VM for a garbage
	 * collection.
	 */
	static final int MAX_SIZE = 100000;

	/**
	 * Running sum of cell width percentages within the current row, so after each cell it holds
	 * that cell's right edge, for example 25 and then 75.
	 */
	private int counter;
	/**
	 * HTML output of the current translation. It is replaced at the start of each translate and by
	 * clearResult.
	 */
	public StringBuilder sb;
	/**
	 * Raw text of all blocks appended in arrival order. Each block's start is an offset into this
	 * text.
	 */
	public StringBuilder tr;
	/**
	 * Plain text of the blocks, leaving out Language 2 and 3 blocks, with tabs and fallback
	 * characters turned into spaces.
	 */
	public StringBuilder translateTextForFlashCard;

	/**
	 * Base64 PNG that getSound embeds as the sound icon.
	 */
	public static final String imageString = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAABHNCSVQICAgIfAhkiAAABhRJREFUWIXtl21oFEcYx/+zr3d7r5vYXBPvxaRNxIhCrC8pCLWlpoLapFIjNfXLBUwL7ceCWkGUEhBpU2gqKsUPfmhIkBILRawUvNRordoXaFKISUwraCKJMbncJXt7O9MPN3ts0tQmodAvDjws7Dwzz2/+z8zss8DT9j83spRBjDECQHCMZwAoIYQtdi5pCcEFPk7lTwrAAGACsOYBdS6SzYUUlhBcAeDr6up6Ph6PfxWPx88BcAMQ5/GVeZ/GgUUOtTgAxhhhjIkAXAAC7e3tL7a1tV2glG7xer2V/L3g9EdOHe3MmTNVTU1NHw8ODj5jgzoh/hWAO4t8cLC1tfWN69evt2uaFiktLYXH4wEP5lwZASB3dXVFbty48WUqldp//PjxzwAEuBL5uE8EcKzEA6Dg6NGjBwYHBz8vKCjQVqxYAVHMq04AEK6UvUGlW7dufVhWVhYJh8NIpVKvHzp06F0AXgCyrYJgy8sYUxljGmPMw80LwAcg2N/fHz5w4EDr48eP3y8pKRGWL18OQogNOWvVPB0uAOLmzZvPRCKR8Wg0imXLlmFoaOiDtra2tXa/rYDAXwQALAMQ4lYE4Nlr166taW1tbc9kMjuj0Sh0XQdjDJRSUEphWZY9jwLA29zc/MqxY8e2A1A2btx4JxqNHnS73YhEItA0TU4kEge5ojJjjEi2xPv27fsFQLG9HFEUoSgKVFWFqqqIxWJwuVyglM4CcKTSderUqRd6enraKKVCR0dHbX19fe+WLVu+ffDgwXlN094sLCzEyMjIS52dneV1dXU/A8hIXApXeXl5scfjgSTlrgZBECBJEgghebntgDaAQ36ht7dX7+/vP1dUVOQdHx/HpUuXmuvr63cDMNauXXsykUjsCgaDwqNHj4Tu7u636+rqegGk7dtMcrvd0DQNiqJAUZQ8iHO185kgCADAKisrp1atWvV9WVkZioqKkM1mN5w9e3Y9ALZ69eohQRCuqqoKt9uNVCpVzVMm5k/Bk4LMZ3PSQAGYNTU1HxFCjGAwCFVV0dfXt52nx/R4PN2UUqiqCsuyKiYnJ11/A7Asa1FGKYVpmnmASCTykFJ6lRACt9uNmZmZlRyAejyeAdM0oSgKCCFyd3d3CIAgzVVgIW2eU8CQ+w5YpmmOG4YBRVGQyWR0nmImy/JjDgtRFDE9Pe0GHB+jpQLMOQlCMpnUp6en7T00yftIMpkMGoaRcxQE+Hy+6VkAtqwLBbBTwAEEAPLw8LBvbGxsg8vlAiEEXq/3d+TSIzx8+PC5TCYDWZYBwNy0adMIAPpfKSACkE+fPv2WYRj+QCAA0zQRDoe7OYAyOjpaZZomZFmGLMt9fr9/ZhaAPelCAWzjx5DcvXtXM03zvZKSEhBCQCkdbGxs/A4Abt++HRodHX1Z0zQwxuD3+28CyACwJOQ2kLkYCDsFjpTR0tLSdGVlZUsqlTqYTqdVn893ggeROzo6GrPZrKqqKkzTxLp16847ASwARjgc/lPX9ejcQIZhYHJyEslk0j5ys1KQzWbBZZ7Zu3fvycuXL18dGhqqicfjXwMgnZ2dK+/fv9+g6zokSQJj7Obu3bt/Ra6KohKALIBUU1PTBuS+1bKDQRwZGSm8cuXKUVEUa6amppBOp2ddRo57IAPA3Lp16w8AfgQgTUxM6BcuXPhEURTN7/fDsiysWbPmUwBpACYhhAk2PYAJAGMARhw2HAqF7uzZs2d/OBw+HAwG036/H6Io5veAo9kQ09yslpaWRl3XV4dCIciyDK/X+1VDQ0PC7gcAgRDCCCEWIcQghKQJISnbAExxsNGdO3d+UVVVVavrek8gEICiKHP3C+NzUQ6Tra6uvhiLxQaLi4shSdIfDQ0NhwEkAWTs4vSJFRGfMMuJJ9avX//Tjh07dhUXF58tKChAMBi0XbPIbeY8DABz27Ztv9XW1m5XFOWbioqKd2Kx2DBXO0++4P8CR3nmAuC7ePHiqwMDAyfGxsbuHTly5DUASUJIxuFvl+8ycveEnaIsV2nxzVG+uRlj+r1795YnEolSXsqJ/+Av8DHC3JIcWPqfkV3K2Sm0sMQ/o6ftL5Dcfd6kpbxqAAAAAElFTkSuQmCC";
	protected int mState;
	protected ITranslationProgress progressHandler;
	/**
	 * Blocks in text order, each covering a contiguous range of tr. ComposeTranslation and
	 * PrintWord walk them strictly forward.
	 */
	public Vector<TranslationBlock> blocks;
	Context ctx;
	/**
	 * Next free slot in trees, and also the N that AddHTMLHeaderContinue writes into .trN, so the
	 * two stay in step.
	 */
	private int treeIndex;
	/**
	 * Distinct chunk styles indexed by their CSS class number. After addMorphologyHeader, slots 0
	 * and 1 stay null and the styles start at 2.
	 */
	private sldTree[] trees;
	private TranslationBlock blockTemp;
	private int CurTree;
	private boolean sameStyleFound;
	/**
	 * Block index reached by PrintWord. ComposeTranslation resets it to 0, and it only moves
	 * forward.
	 */
	private int indBald;
	/**
	 * Set when translate receives state 3, which is then handled like state 0. It suppresses the
	 * morphology, title, sound and word links, turns on www link detection, and is cleared when
	 * the translation ends.
	 */
	private boolean AdditionalEntryFlag;
	protected boolean isNextBlockAtNewLine = false;
	/**
	 * Offset in tr where the next block starts, advanced by each block's length.
	 */
	int star = 0;
	/**
	 * True between a meta tag's start and end callbacks. PrintWord makes no word link while it is
	 * set.
	 */
	private boolean isMetaData = false;
	/**
	 * True between a table's start and end tags in the normal pass. ComposeTranslation then prints
	 * nothing, so the table body appears only on the table page.
	 */
	private boolean isTable = false;
	/**
	 * Strings whose characters are drawn as images rather than HTML text. Null entries are allowed
	 * and skipped.
	 */
	private ArrayList<String> fallbackChars = new ArrayList<String>();

	public Translation(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Asks the dictionary's image resource server for the URI of the named image and swaps the
	 * first "http" for "image". MetaHandler parses this result again to rebuild an http src for
	 * the img tag.
	 */
	public String createImageUri(String proto, String name, String id,
			String tag) {
		Uri img = ResourceServer.getInstance(
				getCurrentDict().getImageProvider()).getResourceUri(name,
				new SpannableStringBuilder(id));
		return img.toString().replaceFirst("http", "image");
	}

	/**
	 * Registers the table, which also makes it currentTable, and returns for example "table:/0"
	 * for the first id.
	 */
	public String createTableUri(String proto, Table data) {
		return proto + ":/" + tables.addTable(data);
	}

	private static Table getTable(String url) {
		return tables.getTable(url);
	}

	/**
	 * Renders a standalone page for a previously registered table. It relies on trees, blocks and
	 * tr from the last translate still being present. It leaves mState at STATE_TABLE until the
	 * next translate start resets it.
	 */
	public String getTableTranslation(String url) {
		Table table = getTable(url);
		mState = STATE_TABLE;
		currentTable = table;
		StringBuilder sb = new StringBuilder();
		AddHTMLHeaderStart(sb, false);
		addSimpleHeader(sb);
		addSimpleEnd(sb);
		addTableTranslate(sb, table);
		return sb.toString();
	}

	private void addSimpleHeader(StringBuilder sb) {
		// Replays the classes into the style block, then closes it and opens the body before the
		// table content is composed.
		int len = trees.length;
		// Replays the .trN classes of the stored styles. After a morphology header slots 0 and 1
		// stay empty and the styles start at 2. It stops at the next empty slot or at the end of
		// the array.
		int i = len > 2 && trees[0] == null ? 2 : 0;
		// treeIndex moves in step with i so that each replayed class keeps the number its blocks
		// refer to.
		treeIndex = i;
		for (sldTree tree = trees[i]; tree != null; tree = trees[i], treeIndex++) {
			AddHTMLHeaderContinue(sb, tree);
			if (++i >= len)
				break;
		}
	}

	/**
	 * Closes the style block of a table page with body and th font rules and opens the body. It
	 * has no title or line box rules, unlike AddHTMLHeaderEnd.
	 */
	private void addSimpleEnd(StringBuilder sb) {
		sb.append("body {\n" + "\tfont-size: 12pt;\n"
				+ "\tfont-family: Droid, sanserif, sans;\n"
				+ "}\n"
				+ "th { font: normal 12pt Droid, sanserif, sans;} </style>\n\n"
				+ "<body>\n\n");
	}

	/**
	 * startTreeIndex and endTreeIndex hold block indexes, which MetaHandler received as its tree
	 * index. The sublist and the text range run from the first block's start to the end of the
	 * last block, both inclusive.
	 */
	private void addTableTranslate(StringBuilder sb, Table table) {
		ComposeTranslation(blocks.subList(table.startTreeIndex,
				table.endTreeIndex + 1), sb, tr,
				blocks.get(table.startTreeIndex).start,
				blocks.get(table.endTreeIndex).start
						+ blocks.get(table.endTreeIndex).lentext);
		sb.append("</body></HTML>");
	}

	public void setProgressHandler(ITranslationProgress progressHandler) {
		this.progressHandler = progressHandler;
	}

	protected final StringBuilder getWebBuilder() {
		return sb;
	}

	protected final StringBuilder getTranslationBuilder() {
		return tr;
	}

	public CharSequence getHtmlResult() {
		return sb.toString();
	}

	/**
	 * Drops the HTML, every registered table and the block list. tr and trees stay as they are.
	 */
	public void clearResult() {
		int size = sb.length();
		sb = new StringBuilder();
		tables.clean();
		blocks = new Vector<TranslationBlock>();
		if (size > MAX_SIZE) {
			System.gc();
		}
	}

	/**
	 * Flash card text, built only while translate runs.
	 */
	public CharSequence getResult() {
		return translateTextForFlashCard.toString();
	}

	private boolean titleVisible = true;

	public void setTitleVisible(boolean flag) {
		titleVisible = flag;
	}

	public boolean isTitleVisible() {
		return titleVisible;
	}

	@Override
	public boolean translate(sldInfo info, sldTree tree, char[] text,
			int TranslationState, int chunksNum) {
		if (3 == TranslationState) {
			AdditionalEntryFlag = true;
			TranslationState = 0;
		}
		// morphoState is 0 when there is no translated item or it has no morphology. Values 1 and
		// 5 both add the morphology classes tr0 and tr1; 5 puts the morphology before the
		// translation and 1 after it.
		WordItem item = ClientState.getTranslatedItem();
		int morphoState;
		if (item == null || item.getMorpho() == null)
			morphoState = 0;
		else
			morphoState = item.getMorpho().getTranslationState();
		if (TranslationState == 0) {
			start();
			ClientState.translation = this;
			// One slot per tree reported by the engine, since each distinct chunk style takes a
			// slot.
			trees = new sldTree[info.getNumberOfTrees()];
			treeIndex = 0;
			CurTree = 0;
			sameStyleFound = false;
			blocks = new Vector<TranslationBlock>();
			sb = new StringBuilder();
			tr = new StringBuilder();
			translateTextForFlashCard = new StringBuilder();
			star = 0;
			indBald = 0;
			mState = STATE_NORMAL;
			AddHTMLHeaderStart(sb, false);
			progress(chunksNum);
			// No morphology header for an additional entry, so its chunk styles start at slot 0
			// rather than 2.
			if (!AdditionalEntryFlag)
				switch (morphoState) {
				case 1:
					addMorphologyHeader(sb);
					break;

				case 5:
					addMorphologyHeader(sb);
					break;
				}
		} else if (TranslationState != 2) {
			// The style search below starts at slot 2, and the first slot matching on all six
			// attributes lends its class to the block.
			blockTemp = new TranslationBlock(text, tree);
			/**
			 * Формирование списка заголовков смысловых блоков
			 * */
			for (int i = 2; i < treeIndex; i++) {
				if ((tree.isBold() == trees[i].isBold())
						&& (tree.isItalic() == trees[i].isItalic())
						&& (tree.isUnderline() == trees[i].isUnderline())
						&& (tree.getFontSize() == trees[i].getFontSize())
						&& (tree.getColor() == trees[i].getColor())
						&& (tree.getLevel() == trees[i].getLevel())) {
					sameStyleFound = true;
					CurTree = i;
					break;
				}
			}
			// A new style appends its class to the style block, which stays open until state 2
			// arrives. All chunks must therefore come before the closing call.
			if (!sameStyleFound) {
				AddHTMLHeaderContinue(sb, tree);
				trees[treeIndex] = tree;
				blockTemp.tree = treeIndex;
				treeIndex++;
			} else {
				blockTemp.tree = CurTree;
			}
			sameStyleFound = false;

			// tr.append copies the characters first, so tr keeps the tabs that charArray2String
			// then overwrites in the block's own array.
			tr.append(blockTemp.text);
			if ((blockTemp.Language != 2)
					&& (blockTemp.Language != 3))
				translateTextForFlashCard.append(charArray2String(blockTemp.text));
			// The block covers tr from star to star plus its length. For example, blocks of
			// lengths 4 and 6 start at 0 and 4.
			blockTemp.start = star;
			star += blockTemp.getLen();
			// Such a block is replaced by up to three derived blocks and is not added itself.
			if (blockTemp.hasIllegalDudenChar()) {
				checkBlocksForDuden(blockTemp);
			} else {
				blocks.addElement(blockTemp);
			}
		} else {
			AddHTMLHeaderEnd(sb);
			if (!AdditionalEntryFlag) {
				switch (morphoState) {
				case 5:
					addMorphology(sb, item);
					break;
				}
				// this block can be used for additional adding HTML data to
				// translation before final tag </body>
				if (titleVisible)
					AddTitle(sb, prepareTitle(info));
				// The sound icon appears only when the item reports a sound id other than -1.
				int soundId = item == null ? -1 : item.getSoundIdForArticle();
				if (soundId != -1)
					getSound(sb, item.getDictId(), soundId);
			}

			// Composes the whole of tr from offset 0 with every block.
			ComposeTranslation(blocks, sb, tr, 0, tr.length());

			if (morphoState == 1) {
				addMorphology(sb, item);
			}
			// complete HTML Document
			sb.append("</body></HTML>");
			AdditionalEntryFlag = false;
			// end translation process

			finish();
		}
		// return "translate" property
		return true;
	}

	private void checkBlocksForDuden(TranslationBlock block) {
		// Builds derived blocks 0, 1 and 2 from the block and keeps those with lentext above zero.
		for (int i = 0; i < 3; i++) {
			TranslationBlock b = new TranslationBlock(block, i);
			if (b.lentext > 0) {
				blocks.add(b);
			}
		}
	}

	/**
	 * start, finish and progress do nothing when no progress handler is set.
	 */
	protected void start() {
		if (progressHandler != null)
			progressHandler.start();
	}

	protected void finish() {
		if (progressHandler != null)
			progressHandler.finish();
	}

	protected void progress(int chunksNum) {
		if (progressHandler != null) {
			progressHandler.setChunksToGo(chunksNum);
		}
	}

	@Override
	public boolean getRegistrationData(int dictId, int[] data) {
		return RegistrationService.getRegistrationData(dictId, data);
	}

	@Override
	public void saveRegistrationData(int dictId, int[] data) {
		// The registration service is built from the preferences of this translation's context.
		RegistrationService.getRegService(Start.getPreferences(getContext()))
				.saveRegistrationData(dictId, data);
	}

	/**
	 * Appends raw HTML to the current output without escaping; sb exists only after a translation
	 * has started.
	 */
	public void appendHtml(String html) {
		sb.append(html);
	}

	/**
	 * Takes the length from sldStr.strWLen and edits the array in place, turning tabs and fallback
	 * characters into spaces before building the String.
	 */
	protected String charArray2String(char[] data) {
		int len = sldStr.strWLen(data);
		for (int i = 0; i < len; i++) {
			if (data[i] == '\t') {
				data[i] = ' ';
			}
			if (isFallback(data[i])) {
				data[i] = ' ';
			}
		}
		return new String(data, 0, len);
	}

	/**
	 * Standalone morphology page: the tr0/tr1 classes, the closing style block, then the
	 * morphology body. It requires the item to have morphology data.
	 */
	public String translateMorphology(WordItem item) {
		StringBuilder sb = new StringBuilder();
		AddHTMLHeaderStart(sb, false);
		addMorphologyHeader(sb);
		AddHTMLHeaderEnd(sb);
		addMorphology(sb, item);
		return sb.toString();
	}

	/**
	 * Static synchronized, so concurrent callers serialize on the Translation class.
	 */
	public static synchronized boolean getRegistrationData(int dictId,
			int[] data, int[][] registrationData) {
		return RegistrationService.getRegistrationData(dictId, data,
				registrationData);
	}

	public static synchronized int[][] setRegistrationData(int dictId,
			int[] data, int[][] registrationData) {
		return RegistrationService.setRegistrationData(dictId, data,
				registrationData);
	}

	/**
	 * Title is text 2 of the info in the current language. For one dictionary build, identified by
	 * the resource string, the pair language name (text 5 with spaces removed) is wrapped in nobr
	 * so it does not break.
	 */
	private String prepareTitle(sldInfo info) {
		String title = info.getText(ClientState.getCurrentLanguage().getCode(),
				2);
		if (ResourseApp.getApp().getString(R.string.shdd_bernd_dictonary)
				.equals("Van Dale")) {
			String pairLanguage = info.getText(ClientState
					.getCurrentLanguage().getCode(),
					5);
			pairLanguage = pairLanguage.replace(" ", "");
			title = title.replace(pairLanguage, "<nobr>" + pairLanguage
					+ "</nobr>");
		}
		return title;
	}

	/**
	 * Inserts str as raw HTML inside the title box styled by AddHTMLHeaderEnd.
	 */
	private void AddTitle(StringBuilder pData, String str) {
		pData.append("<div class='line title'>");
		pData.append(str);
		pData.append("</div>\n");
	}

	/**
	 * Opens the document and its style block. Unless wrong is set, links are black with no
	 * underline.
	 */
	protected void AddHTMLHeaderStart(StringBuilder pData, boolean wrong) {
		pData.append("<HTML>\n<style>\n");
		if (!wrong)
			pData.append("a {\n\tcolor: #000000;\n text-decoration: none;\n}\n");
	}

	/**
	 * Writes class .trN with N taken from the treeIndex field, so callers set treeIndex first.
	 * Only the low 24 bits of the colour are used.
	 */
	private void AddHTMLHeaderContinue(StringBuilder pData, sldTree tree) {
		int aColor = tree.getColor();
		int red = (aColor >>> 16) & 0xff;
		int green = (aColor >>> 8) & 0xff;
		int blue = (aColor >>> 0) & 0xff;
		pData.append(".tr" + treeIndex + "{\n");
		// Color
		pData.append("\tcolor:#");

		// Each channel is padded to two hex digits. For example, colour 0x0A00FF gives red 10 as
		// "0a", green as "00" and blue as "ff", making #0a00ff.
		if (red < 16) {
			pData.append("0");
		}
		pData.append(Integer.toHexString(red));
		if (green < 16) {
			pData.append("0");
		}
		pData.append(Integer.toHexString(green));
		if (blue < 16) {
			pData.append("0");
		}
		pData.append(Integer.toHexString(blue));

		pData.append(";\n");

		// Font Bold
		if (tree.isBold()) {
			pData.append("\tfont-weight: bold;\n");
		}
		// Font Italic
		if (tree.isItalic()) {
			pData.append("\tfont-style: italic;\n");
		}
		// Font Size
		if (tree.getFontSize() == TranslationBlock.bftLarge) {
			pData.append("\tfont-size: large;\n");
		}
		if (tree.getFontSize() == TranslationBlock.bftSmall) {
			pData.append("\tfont-size: small;\n");
		}
		// Font Level
		if (tree.getLevel() == TranslationBlock.btLevelSub) {
			pData.append("\tvertical-align: sub;\n");
		}
		if (tree.getLevel() == TranslationBlock.btLevelSuper) {
			pData.append("\tvertical-align: super;\n");
		}
		// Underline
		if (tree.isUnderline()) {
			pData.append("\ttext-decoration: underline;\n");
		}

		pData.append("}\n\n");
	}

	/**
	 * Sound icon that, on click, navigates to a "sound" word URI built from the dictionary id and
	 * sound id.
	 */
	private void getSound(StringBuilder pData, int dictId, int soundId) {
		pData.append("<img class='sound' src=\"data:image/png;base64,");
		pData.append(imageString).append("\"")
				.append(" onclick=\"javascript: window.location='");
		pData.append(Start.createWordUri("sound",
				dictId, soundId));
		pData.append("'\"/>");

	}

	/**
	 * Builds its own text and block list: the localized intro with the word, then each form as "
	 * form," followed by its names. The third block argument is 0 for the intro and forms and 1
	 * for names, matching the two morphology classes.
	 */
	protected void addMorphology(StringBuilder pData, WordItem item) {
		MorphoState state = item.getMorpho();
		AddTitle(pData, ResourseApp.getLocalizeMorphologyTitle(ResourseApp
				.getApp().getDictionary(item).getMorphoInfo()));
		StringBuilder str = new StringBuilder(getContext().getString(R.string.shdd_translate_morph_find, state.word));
		int startMorph = 0;
		WordForm[] wordForm = state.forms;
		int lenBaseForm = state.forms.length;
		Vector<TranslationBlock> blocksMorph = new Vector<TranslationBlock>();
		blocksMorph.add(new TranslationBlock(startMorph, str.length(), 0,
				11));
		startMorph += str.length();
		for (int i = 0; i < lenBaseForm; i++) {
			String tempStr = addFormatText(wordForm[i].word, false);
			// Forms get Language 10 when they are marked translate and the morphology state is not
			// 5, otherwise 11. PrintWord never links Language 11, so only the 10 forms can become
			// links.
			blocksMorph.add(new TranslationBlock(startMorph, tempStr
					.length(), 0, wordForm[i].translate
					&& state.getTranslationState() != 5 ? 10
					: 11)); // для формы слова
			startMorph += tempStr.length();
			str.append(tempStr);
			String[] formName = wordForm[i].formNames;
			int lenMorphArray = formName.length;
			for (int j = 0; j < lenMorphArray; j++) {
				tempStr = addFormatText(formName[j],
						j == lenMorphArray - 1);
				blocksMorph.add(new TranslationBlock(startMorph, tempStr
						.length(), 1, 11));
				startMorph += tempStr.length();
				str.append(tempStr);
			}
		}
		ComposeTranslation(blocksMorph, pData, str, 0, str.length());
		pData.append("</body></HTML>"); // полный HTML-документ
	}

	/**
	 * For example, "go" gives " go," and a last name "past" gives " past.\n".
	 */
	private String addFormatText(String s, boolean end) {
		return " " + s + (end ? ".\n" : ",");
	}

	/**
	 * Writes .tr0 and .tr1 from two fixed morphology styles without storing them in trees, and
	 * leaves treeIndex at 2.
	 */
	protected void addMorphologyHeader(StringBuilder pData) {
		treeIndex = 0;
		MorphologyTree[] treeMorph = { new MorphologyTree(false),
				new MorphologyTree(true) };
		for (int i = 0; i < 2; i++) {
			AddHTMLHeaderContinue(pData, treeMorph[i]);
			treeIndex++;
		}
	}

	/**
	 * Closes the style block used by the main page: line boxes, the title box, the floating sound
	 * icon and the body font. Then it opens the body.
	 */
	protected void AddHTMLHeaderEnd(StringBuilder pData) {

		pData.append("div.line {\n"
				+ "   border-width: 6px 6px 6px 6px;\n" + "\tmax-width: 100%\n}\n\n");
		pData.append("div.line.title {\n");
		pData.append("\tborder-width: 6px 6px 6px 6px;\n");

		// The title box uses an embedded PNG as a border image cut 6 px in from each edge.
		pData.append("\t-webkit-border-image: url('");
		pData.append("data:image/png;base64,")
				.append("iVBORw0KGgoAAAANSUhEUgAAABQAAAAnCAYAAAAPZ2gOAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHBSURBVHja7JdLLwNRFMfPfbRTivFINK0iyNhYiUjsSCQW1tZ2NpY+gq/hK/gEEgs7ImLBqp7R0pAI1U7MdHrvdc5UhUWlWss5d/7zODnnl/vY/Icdnd0BxvTTY3EDteC9e7ZStRi0EELIINGVKA2n0oeoHUzlJN4Gb64utqtBsDQx6Qwlk0kZi7XEgyAIwHXdWqGQd9xKZXRiytmUt9eX64nunlUnO9JLRQaltQETvjUPhkNICbZtS1QqX7hfJRZ/KZW2RjKZXm0MKAQppfGpQ+hvopp6LX5jLzGIJe3+gXQ4F0waA38O89XEgFhSciFNO6Qf0PpmEYvjhOG/glic9r7TGX4tHS8O/xwRMAJGwAgYASNgBOwEaD49V+e+gcQbbqoT90C9DQ4PajiqVTC6fY9DvcQgFi+Xy8ee70EVE7oNKPVQLzGIxc5zeZG7unPj8bhlJSyIxyzgnAPjLPR8zfbLhEtEWOCD7/kE9aenxpJyxsmq55fS+EPx6dT33tNCCOAoxnhTW0x22Bh0uUqhi1UIrRUz6eFZYrHvh7F3cDL/+lZZ01oto8O3flsq/in4nIv9/r6e3ZXFueNG/kOAAQCrsxKgdYqGXAAAAABJRU5ErkJggg==")
				.append("') 6 6 6 6;\n");
		pData.append("  font: bold 12pt Droid, sanserif, sans;\n");
		pData.append("  margin-left: auto;\n");
		pData.append("  margin-right: auto;\n");
		pData.append("\ttext-align: center;\n");
		pData.append("\tmin-height: 28px;\n");
		pData.append("\tclear: both;\n");
		pData.append("}\n\n");
		pData.append("img.sound { float: right; margin:0px 0px 0px 2px; }\n\n");
		pData.append("body {\n" + "\tfont-size: 12pt;\n"
				+ "\tfont-family: Droid, sanserif, sans;\n" + "}\n"
				+ "</style>\n\n" + "<body>\n\n");

	}

	protected Context getContext() {
		return ctx;
	}

	/**
	 * Walks translateText from firstIndex to stopLen, using bloc to find each word's block. It
	 * sets the shared fields endLen and bufres that getNextWord, PrintWord and PrintFormatted
	 * read. Each pass takes the span [indexOld, index) and prints it or consumes it as a tag.
	 */
	private void ComposeTranslation(List<TranslationBlock> bloc,
			StringBuilder sb, StringBuilder translateText, int firstIndex,
			int stopLen) {
		int indexOld = firstIndex;
		int index = firstIndex;
		indBald = 0;
		endLen = stopLen;
		bufres = translateText;
		int indexBald = 0;
		// Пока все индексы не достигли конечного значения
		List<Integer> matchList = getLinkText(translateText);
		int matchSize = matchList.size();
		int endBlock;
		while (true) {
			// получения следующего слова, если используется стандартный режим
			index = getNextWord(translateText, sb, index, 0, indexBald, -1);
			// Once index reaches endLen, getNextWord returns endLen + 1, which ends the loop.
			if (index > endLen) {
				break;
			}
			TranslationBlock tempBlock = bloc.get(indexBald);
			endBlock = tempBlock.start + tempBlock.getLen();
			// Moves to the block containing indexOld. This needs bloc sorted by start with no
			// gaps.
			while (indexOld >= endBlock) {
				indexBald++;
				tempBlock = bloc.get(indexBald);
				endBlock = tempBlock.start + tempBlock.getLen();
			}
			// Phonetic text is rescanned from indexOld with the phonetic separator rule and capped
			// at the block's end.
			if (tempBlock.Language == 2) {
				index = getNextWord(translateText, sb, indexOld,
						2, indexBald,
						endBlock);
			} else if (tempBlock.Language == 3) {
				index = getNextWord(translateText, sb, indexOld,
						3, indexBald, -1);
				// parse moves one character for plain text, so a longer step means MetaHandler has
				// already written a tag and nothing is printed. For example, "<b>" starting at 5
				// returns 8.
				if (index - indexOld > 1) {
					indexOld = index;
					continue;
				}
			}
			if (mState == STATE_TABLE) {
				// On a table page, a whitespace-only block right after a Language 3 block is
				// dropped.
				if (bloc.get(indexBald - 1).Language == 3) {
					String str = new String(tempBlock.text).trim();
					if (str.equals("")) {
						indexOld = index;
						continue;
					}
				}
			}
			//если список ссылок не пуст, то установим нужный индекс
			boolean isLink = false;
			// A word lying strictly inside a www match grows to the match end, so the whole
			// address becomes one link. A trailing period is left out of the address and printed
			// as the next word. PrintWord adds no link of its own here because AdditionalEntryFlag
			// blocks it.
			if (AdditionalEntryFlag) {
				for (int i = 0; i < matchSize; i += 2) {
					if (index > matchList.get(i) && index < matchList.get(i + 1)) {
						isLink = true;
						index = matchList.get(i + 1);
						String sub = translateText.substring(matchList.get(i),
								matchList.get(i + 1));
						if (sub.endsWith(".")) {
							sub = sub.substring(0, sub.length() - 1);
							index--;
						}
						sb.append("<a onClick=\"javascript: window.location='");
						// Slashes and colons stay as they are, so the address keeps its host and path.
						sb.append("http://" + URLEncoder.encode(sub).replace("%2F", "/").replace("%3A", ":"));
						sb.append("'\">");
					}
				}
			}
			// если это не главы таблицы
			if (!isTable || mState == STATE_TABLE) {
				// то выведем полученое значение
				PrintWord(sb, indexOld, index, bloc);
				if (isLink)
					sb.append("</a>");
			}
			indexOld = index;
		}
	}

	/**
	 * Метод находит в тексте перевода все url адреса.
	 * 
	 * @param sb
	 *            - текст перевода
	 * @return список всех ссылок
	 */
	private ArrayList<Integer> getLinkText(StringBuilder sb) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		Pattern p = Pattern.compile("(www\\S+)");
		Matcher m = p.matcher(sb);
		while (m.find()) {
			list.add(m.start());
			list.add(m.end());
		}
		return list;
	}

	/**
	 * Returns the end of the token starting at index. At or past endLen it returns index + 1 as
	 * the stop signal, and for a language value other than 0, 2 or 3 it returns index unchanged.
	 */
	private int getNextWord(StringBuilder translate, StringBuilder outBuffer,
			int index, int language, int treeIndex, int endBlock) {
		int oldIndex = index;
		if (index >= endLen) {
			index++;
		} else {
			switch (language) {

			case 3:

				index = parse(translate, outBuffer, index, treeIndex);
				break;
			case 2:
				// Phonetic mode groups consecutive characters that share separator status,
				// including runs of separators. Space and '.' are not separators here.
				boolean type = IS_SEPARATOR_Fonetic(translate.charAt(index));
				while (index < endBlock) { // проверяем не достигли ли мы
											// конца блока
					if (IS_SEPARATOR_Fonetic(translate.charAt(index)) == type)
						index++;
					else
						break;
				}
				break;
			case 0:
				// Default mode takes a run of non-separators or exactly one separator. For
				// example, "cat, dog" gives the tokens "cat", ",", " " and "dog".
				type = IS_SEPARATOR(translate.charAt(index));
				while (index < endLen) { // проверяем не достигли ли мы конца
											// блока
					if (IS_SEPARATOR(translate.charAt(index)) == type
							&& (!type || oldIndex == index))
						index++;
					else
						break;
				}
				break;
			}
		}
		return index;
	}

	private int parse(StringBuilder translate, StringBuilder outBuffer,
			int startIndex, int treeIndex) {
		// When no '>' follows, indexOf gives -1, endMetaData becomes 0 and the test fails, so the
		// character is taken as plain text.
		int endMetaData = translate.indexOf(">", startIndex + 1) + 1;
		if (endMetaData > startIndex && translate.charAt(startIndex) == '<') {
			// The tag, through its '>', goes to MetaParser, whose handler writes HTML straight
			// into outBuffer.
			String metaData = translate.substring(startIndex, endMetaData);
			MetaParser parcer = new MetaParser();
			parcer.setHandler(new MetaHandler(outBuffer, treeIndex));
			parcer.parse(metaData);
		} else {
			endMetaData = startIndex + 1;
		}
		return endMetaData;
	}

	private int getLinkFromText(int startIndex, StringBuilder www) {
		int start = startIndex;
		int len = www.length();
		int points = 0;
		boolean type = isLinkSupported(www.charAt(startIndex));
		while (startIndex < len) { // проверяем не достигли ли мы конца блока
			if (isLinkSupported(www.charAt(startIndex)) == type) {
				if (www.charAt(startIndex) == '.') {
					points++; // проверка на количество точек возможно, все они
								// могут и не участвовать в ссылке
					if (points > 2)
						break;
				}
				startIndex++;
			} else
				break;
		}
		return points >= 2 ? startIndex : start;
	}

	/**
	 * Set by ComposeTranslation for the helper methods: endLen is the stop offset, and bufres is
	 * the text being rendered.
	 */
	int endLen;
	StringBuilder bufres;
	/**
	 * Styled characters waiting to be drawn as images. dropPhonetic flushes it.
	 */
	private SpannableStringBuilder fonetic;
	/**
	 * True when the current phonetic part stands on its own line, which selects the zero bottom
	 * margin for its images.
	 */
	private boolean fonetic_new_line;

	/**
	 * Prints bufres[start, end), which may cross blocks, starting at block index. For example,
	 * range 10 to 16 with block A at 8 of length 5 prints offsets 10 to 12 in A's style, then 13
	 * to 15 in the next block. It returns true in every case.
	 */
	private boolean PrintFormatted(StringBuilder pData,
			List<TranslationBlock> bloc, int start, int end, int index) {

		int i = 0;
		fonetic_new_line = false;
		while (start + i < end) {
			TranslationBlock block = bloc.get(index);
			int blockLen = block.getLen();
			int iStart = 0;
			int iEnd = 0;
			int rangeLen = end - start;
			iStart = i;
			// When the block ends before the range, iEnd is the block's end relative to start and
			// the next pass continues with the following block.
			if (block.start + blockLen < start + rangeLen) {
				iEnd = blockLen - (start - block.start);
				index++;
			} else {
				iEnd = rangeLen;
			}
			boolean isPhonetic = isPhonetics(block);
			if (isPhonetic) {
				fonetic = new SpannableStringBuilder();
				// A phonetic run on a line of its own gets images without the negative bottom
				// margin.
				// The start and the end of the text count as line breaks.
				if ((bufres.charAt(start + iStart) == '\n' || start + iStart == 0 || bufres
						.charAt(start + iStart - 1) == '\n')
						&& (bufres.charAt(start + iEnd - 1) == '\n' || start + iEnd == bufres.length() || bufres
								.charAt(start + iEnd) == '\n'))
					fonetic_new_line = true;
			} else {
				// Non-phonetic parts are wrapped in the span of their .trN class.
				pData.append("<span class=\"tr" + block.tree + "\">");
			}
			boolean wasFallback = false;
			for (i = iStart; i < iEnd; i++) {
				int ch = bufres.charAt(start + i);
				boolean fallback = isFallback((char) ch);
				// Switching from fallback characters to ordinary text flushes the pending images
				// first, so the output keeps the text order.
				if (wasFallback && !fallback && ch != '\n') {
					dropPhonetic(true, pData, "");
				}
				if (ch == '\n') {
					// A newline flushes pending images before the BR.
					dropPhonetic(isPhonetic || wasFallback, pData, "<BR>\n");
				} else if (isSupported(ch)) {
					if (isPhonetic || fallback) {
						// Code point 791 at the start of a part gets a leading space in the image
						// text.
						if (ch == 791 && i == iStart) {
							fonetic.append(" ");
						}
						sldTree myTree = trees[block.tree];
						// A fallback character in a non-phonetic block may arrive before any
						// buffer exists.
						if (fonetic == null)
							fonetic = new SpannableStringBuilder();
						fonetic.append((char) ch);
						if (myTree.getLevel() == TranslationBlock.btLevelSub)
							fonetic.setSpan(new SubscriptSpan(),
									fonetic.length() - 1, fonetic.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (myTree.getLevel() == TranslationBlock.btLevelSuper)
							fonetic.setSpan(new SuperscriptSpan(),
									fonetic.length() - 1, fonetic.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (myTree.isItalic())
							fonetic.setSpan(new StyleSpan(Typeface.ITALIC),
									fonetic.length() - 1, fonetic.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						if (myTree.isUnderline())
							fonetic.setSpan(new UnderlineSpan(),
									fonetic.length() - 1, fonetic.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Engine colours carry no alpha, so the span is forced opaque.
						fonetic.setSpan(new ForegroundColorSpan(myTree
								.getColor() | 0xFF000000), fonetic.length() - 1,
								fonetic.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						if (!doAppend(pData, ch))
							pData.append((char) ch);
					}
				}
				wasFallback = fallback;
			}
			// Each part ends by flushing its images. Non-phonetic parts also close their span.
			dropPhonetic(isPhonetic || wasFallback, pData, isPhonetic ? ""
					: "</span>");
		}
		return true;
	}

	public ArrayList<String> getFallbackChars() {
		return fallbackChars;
	}

	/**
	 * Each call adds two entries, and the list is never cleared. Either string may be null.
	 */
	public void setFallbackChars(String fallbackChars, String fallbackCharsSens) {
		this.fallbackChars.add(fallbackChars);
		this.fallbackChars.add(fallbackCharsSens);
	}

	protected boolean isFallback(char ch) {
		for (String fallback: fallbackChars) {
			if (fallback != null && fallback.indexOf(ch) > -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Escapes '<' and '>' and writes U+200D as the U+FEFF entity. It returns false for every other
	 * character so the caller appends it raw.
	 */
	private boolean doAppend(StringBuilder pData, int ch) {
		boolean doAppend = false;
		switch (ch) {
		case '<':
			pData.append("&lt;");
			doAppend = true;
			break;
		case '>':
			pData.append("&gt;");
			doAppend = true;
			break;
		case '\u200d':
			pData.append("&#xfeff;");
			doAppend = true;
			break;
		}
		return doAppend;
	}

	/**
	 * Renders and resets the buffer only when the flag is set and it holds text, then appends last
	 * in every case. fonetic must be non-null when the flag is set.
	 */
	private void dropPhonetic(boolean isPhonetic, StringBuilder pData,
			String last) {
		if (isPhonetic
				&& fonetic.length() != 0) {
			getPhoneticBitmap(pData);
			fonetic = new SpannableStringBuilder();
		}
		pData.append(last);
	}

	private boolean isPhonetics(TranslationBlock block) {
		return block.Language == 2;
	}

	/**
	 * Images are rendered at 18 × scale pixels and wrapped to the view width minus 10. Each img
	 * width is divided by scale, so a 300 px bitmap at scale 2 gets width 150.
	 */
	private void getPhoneticBitmap(StringBuilder pData) {
		int width = ClientState.getWebWidth() - 10;
		if (width < 0)
			width = DEFAULT_WIDTH;
		PhoneticRenderer renderer = PhoneticRenderer.getRenderer();
		float scale = renderer.getScale();
		List<Bitmap> pictures = renderer.renderText(fonetic, 18 * scale, width);
		for (Bitmap bmp : pictures) {
			int w = (int) (bmp.getWidth() / scale);
			String imageString = BitmapToStr(bmp);
			pData.append("<img width='").append(w)
					.append("' src=\"data:image/png;base64,");
			// Inline phonetic images drop 4 px to line up with the text baseline; on a line of
			// their own they keep a zero margin.
			if (fonetic_new_line) {
				pData.append(imageString + "\" style=\"margin-bottom:0px;\"/>");
			} else {
				pData.append(imageString
						+ "\" style=\"margin-bottom:-4px;\"/>");
			}
		}

	}

	private String BitmapToStr(Bitmap bmp) {
		ByteArrayOutputStream ost = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value 0.
		bmp.compress(Bitmap.CompressFormat.PNG, 0, ost);
		return Base64.encodeBytes(ost.toByteArray());
	}

	/**
	 * Moves the shared indBald forward to the block containing start, optionally opens a
	 * dictionary link for the word, then prints it formatted.
	 */
	private void PrintWord(StringBuilder pData, int start, int end,
			List<TranslationBlock> bloc) {
		TranslationBlock b = bloc.get(indBald);
		while (start >= b.start + b.getLen()) {
			indBald++;
			b = bloc.get(indBald);
		}
		boolean isLink = false;

		Dictionary dict = getCurrentDict();
		// A word links only if its first character is not a separator, its block is not Language
		// 2, 4 or 11, it is not inside a meta tag, the dictionary has a pair or the block is not
		// Language 1, titles are visible, and it is not an additional entry.
		if (!IS_SEPARATOR(bufres.charAt(start))
				&& (b.Language != 2 && !isMetaData && b.Language != 4 && b.Language != 11)
				&& (dict.hasPair() || b.Language != 1)
				&& ClientState.isTranslationTitleVisible() && !AdditionalEntryFlag)
			isLink = true;
		if (isLink) {
			int lang = b.Language;
			Direction direction = dict.getDirection();
			// Language 5 is remapped when the source is not Chinese: to 1 if the target is
			// Chinese, otherwise to 4.
			if ((b.Language == 5)
					&& !direction.getFromLang().equals(Language.Chinese)) {
				if (direction.getToLang().equals(Language.Chinese))
					lang = 1;
				else
					lang = 4;

			}
			Uri url = Start.createWordUri("dict",
					ClientState.getTranslatedItem().getDictId(), lang,
					bufres.substring(start, end));
			pData.append("<a onClick=\"javascript: window.location='");
			pData.append(url.toString());
			pData.append("'\">");
		}

		PrintFormatted(pData, bloc, start, end, indBald);
		if (isLink) {
			pData.append("</a>");
		}
	}

	protected Dictionary getCurrentDict() {
		return ResourseApp.getApp().getDictionary(ClientState.getTranslatedItem());
	}

	/**
	 * Whitespace, the ASCII punctuation listed, code points 160, 183 and 8226, and several ranges
	 * in the U+3000 and U+FFxx blocks.
	 */
	private boolean IS_SEPARATOR(char ch) {
		return (Character.isWhitespace(ch) || (ch) == ' ' || (ch) == '\n'
				|| (ch) == '\t' || (ch) == '.' || (ch) == ',' || (ch) == '!'
				|| (ch) == '?' || (ch) == ';' || (ch) == ':' || (ch) == '('
				|| (ch) == ')' || (ch) == '~' || (ch) == '/' || (ch) == '['
				|| (ch) == ']' || (ch) == '<' || (ch) == '>' || (ch) == 160
				|| (ch) == 8226 || (ch) == 183 || (ch) == 0x30FB
				|| (ch) == 0xFFA0 || (ch) >= 0x3000 && (ch) <= 0x3020
				|| (ch) >= 0xFF01 && (ch) <= 0xFF0F || (ch) >= 0xFF1A
				&& (ch) <= 0xFF20 || (ch) >= 0xFF3B && (ch) <= 0xFF40
				|| (ch) >= 0xFF5B && (ch) <= 0xFF65 || (ch) >= 0xFFE0
				&& (ch) <= 0xFFEE);
	}

	private boolean IS_SEPARATOR_Fonetic(char ch) {
		return ((ch) == '\n' || (ch) == '\t' || (ch) == '!' || (ch) == '?'
				|| (ch) == ';' || (ch) == '~' || (ch) == '/' || (ch) == '<');
	}

	private boolean isLinkSupported(char ch) {
		return ((ch) == ' ' || (ch) == '\n' || (ch) == '\t' || (ch) == '!'
				|| (ch) == '?' || (ch) == ';' || (ch) == '~' || (ch) == '<'
				|| (ch) == ',' || (ch) == ':' || (ch) == '(' || (ch) == ')'
				|| (ch) == '~' || (ch) == '[' || (ch) == ']' || (ch) == '>');
	}

	/**
	 * Any character outside U+0300 to U+0361 passes. Inside that range only the listed subranges
	 * pass, so 0x301 is kept and 0x318 is dropped.
	 */
	private boolean isSupported(int x) {
		return (x < 0x300 || x > 0x361 || x <= 0x30F && x >= 0x300 || x <= 0x317
				&& x >= 0x311 || x <= 0x320 && x >= 0x31C || x <= 0x327
				&& x >= 0x323 || x == 0x329 || x <= 0x332 && x >= 0x32C || x == 0x345);
	}

	/**
	 * Turns dictionary meta tags from MetaParser into HTML in out. currentTreeIndex is the block
	 * index from ComposeTranslation, and Table objects store it as their block bounds.
	 */
	protected class MetaHandler implements IMetaHandler {

		private HashMap<String, String> tagMap = new HashMap<String, String>();
		private StringBuilder out;
		private int currentTreeIndex;

		public MetaHandler(StringBuilder out, int treeIndex) {
			this.tagMap.put("label", "a");
			this.tagMap.put("link", "a");
			this.tagMap.put("table", "table");
			this.tagMap.put("img", "img");
			this.tagMap.put("row", "tr");
			this.tagMap.put("cell", "td");
			this.out = out;
			this.currentTreeIndex = treeIndex;
		}

		@Override
		public void endTag(String tag) {
			// In the normal pass, row and cell end tags write nothing, and a table end records the
			// end block and clears isTable.
			isMetaData = false;
			if (mState == STATE_NORMAL) {
				if (tag.equalsIgnoreCase("row") || tag.equalsIgnoreCase("cell"))
					return;
				else if (tag.equalsIgnoreCase("table")) {
					tables.getCurrentTable().setEndTree(currentTreeIndex);
					isTable = false;
				}

			}
			// A cell skipped under a rowspan swallows its end tag once and resets the flag.
			if (tables.isSkip) {
				tables.isSkip = false;
			} else {
				out.append('<').append('/').append(getTagName(tag)).append('>');
			}
		}

		private String getTagName(String tag) {
			// Lookup ignores case, while an unknown tag is written back exactly as received.
			String val = tagMap.get(tag.toLowerCase());
			if (val == null)
				val = tag;
			return val;
		}

		@Override
		public void startTag(String tag, HashMap<String, String> attr) {
			isMetaData = true;
			String word = attr.get("link");
			String label = attr.get("label");
			String dir = attr.get("dir");
			// A link to the word being translated becomes an in-page anchor. Any other link
			// navigates to a URI in the dictionary chosen by dir.
			if (tag.equalsIgnoreCase("link")) {
				if (word.equalsIgnoreCase(ClientState.getTranslatedItem()
						.getWord())) {
					out.append("<a href=\"#" + label + "\">");
				} else {
					out
							.append("<a onClick=\"javascript: window.location='");
					int dictId;
					try {
						// dir null, "0" or "2" uses the current dictionary and any other value
						// uses the pair. A NullPointerException, for example when there is no
						// pair, falls back to the current dictionary.
						if (null == dir || dir.equals("0") || dir.equals("2")) {
							dictId = ClientState.getTranslatedItem()
									.getDictId();
						} else {
							dictId = Start.getStart()
									.getDictionary(
											ClientState.getTranslatedItem())
									.getPair().getId();
						}
					} catch (NullPointerException e) {
						dictId = ClientState.getTranslatedItem().getDictId();
					}
					// dir "2" or "3" selects the "info" scheme, anything else the "link" scheme.
					boolean info = dir != null
							&& (dir.equals("2") || (dir.equals("3")));
					Uri url = Start.createMetaDataUri(
							info ? "info"
									: "link",
							dictId, label, word);
					out.append(url);
					out.append("'\">");
				}

			} else if (tag.equalsIgnoreCase("label")) {
				out.append("<a name=\"" + label + "\">");
			} else if (tag.equalsIgnoreCase("table")) {

				// In the normal pass the table becomes a Table starting at this block plus a
				// clickable notice linking to its page.
				if (mState == STATE_NORMAL) {
					isTable = true;
					out.append("<a onClick=\"javascript: window.location='");
					out.append(createTableUri("table", new Table(
							currentTreeIndex)));
					out.append("'\">");
					out
							.append("<U><font color=\"#00008B\">"
									+ getContext().getString(
											R.string.shdd_enc_click_table)
									+ "<BR></font></U> ");
					out.append("</a>");
				} else {
					out
							.append("<table width=100% border=1 cellpadding=1 cellspacing=0 rules=all frame=box bordercolor=gray>");
				}

			} else if (tag.equalsIgnoreCase("row")) {
				counter = 0;
				// A new row restarts the width sum and the count of used column edges.
				currentTable.pos = 0;
				if (mState == STATE_TABLE) {
					out.append("<tr>");
				}
			} else if (tag.equalsIgnoreCase("cell")) {
				String width = attr.get("width");
				String rowspan = attr.get("rowspan");
				// For example, widths "25%" and "50%" give edges 25 and 75. getColSpan runs even
				// for skipped cells, so pos advances for them too.
				counter += Integer.valueOf(width.replace("%", ""));
				int span = tables.getColSpan(counter);
				int skipCell = tables.getCurrentTable().getSkipCell(counter);
				// A pending skip at this edge means a cell above spans into this row. One row is
				// used up and the cell is hidden.
				if (skipCell > 0) {
					tables.getCurrentTable().addSkipCell(counter,
							skipCell - 1);
					tables.isSkip = true;
				} else {
					String tagT;
					// A cell of full width is written as a header cell.
					if (Integer.valueOf(width.replace("%", "")) == 100) {
						tagT = "th";
					} else {
						tagT = "td";
					}
					if (mState == STATE_NORMAL) {
						// The normal pass only gathers column edges for the table page's colspans.
						tables.getCurrentTable().addWidth(counter);
					} else {
						out.append("<").append(tagT)
								.append(" width=\"").append(width).append("\" ");
						if (rowspan != null) {
							// rowspan r is written as r + 1, and the next r rows skip the cell
							// ending at this edge. For example, rowspan "1" at edge 50 hides that
							// cell in one following row.
							out.append("rowspan=\""
									+ (Integer.parseInt(rowspan) + 1) + "\" ");
							tables.getCurrentTable().addSkipCell(counter,
									Integer.parseInt(rowspan));
						}
						if (span > 1)
							out.append(" colspan=").append(span);
						out.append(">");
					}
				}
			} else if (tag.equalsIgnoreCase("img")) {
				String url = attr.get("url");
				String id = attr.get("id");
				String tmpUrl = createImageUri("image", url, id, "img");
				Uri uri = Uri.parse(tmpUrl);
				// The src keeps only the authority and path of the image URI under http, while a
				// click navigates to the image-scheme URI.
				out.append("<img style='max-width: 90%;' src=\"").append(
						new Uri.Builder().scheme("http").encodedAuthority(
								uri.getAuthority()).encodedPath(uri.getPath())
								.build().toString());
				out.append("\" onClick=\"javascript: window.location='");
				out.append(tmpUrl);
				out.append("'\">");
			}
		}
	}

	/**
	 * One table found in the normal pass. widthList holds the distinct right edges of every cell,
	 * sorted, skipCell maps an edge to the rows still to skip, and pos counts the edges used in
	 * the current row.
	 */
	public class Table {
		int startTreeIndex;
		int endTreeIndex;
		HashMap<Integer, Integer> skipCell = new HashMap<Integer, Integer>();
		TreeSet<Integer> widthList = new TreeSet<Integer>();
		int pos;

		public Table(int tree) {
			startTreeIndex = tree;
		}

		void addWidth(int width) {
			widthList.add(width);
		}

		void setEndTree(int tree) {
			endTreeIndex = tree;
		}

		/**
		 * A later call for the same edge replaces the count.
		 */
		void addSkipCell(int id, int rowspan) {
			skipCell.put(id, rowspan);
		}

		int getSkipCell(int id) {
			return !skipCell.containsKey(id) ? 0 : skipCell.get(id);
		}
	}

	/**
	 * Ids come from count and are never reused, even after clean. isSkip carries a skipped cell
	 * from its start tag to its end tag.
	 */
	public static class TableProvider {
		HashMap<String, Table> data = new HashMap<String, Translation.Table>();
		int count = 0;
		boolean isSkip;

		String addTable(Table table) {
			String id = String.valueOf(count++);
			data.put(id, table);
			// getColSpan and MetaHandler act on the static currentTable; getTableTranslation also
			// sets it.
			currentTable = table;
			return id;
		}

		Table getTable(String url) {
			return data.get(url);
		}

		/**
		 * Replaces the map but leaves count and currentTable unchanged.
		 */
		void clean() {
			data = new HashMap<String, Translation.Table>();
		}

		Table getCurrentTable() {
			return currentTable;
		}

		/**
		 * Returns the colspan of a cell. It counts the cell edges that the normal pass
		 * collected in widthList, skipping the pos edges already used in this row, up to the edge
		 * of this cell. Example: widthList {25, 50, 100} and cells of 50% and 50% give edges 50
		 * and 100. The first cell spans 2 and pos becomes 2; the second spans 1.
		 */
		int getColSpan(int xCell) {
			int collspan = 1;
			int first = currentTable.pos;
			for (Integer integer : currentTable.widthList) {
				// Skipping the first pos edges assumes earlier cells in this row used exactly
				// those edges.
				if (first > 0) {
					first--;
					continue;
				}
				if (integer < xCell) {
					collspan++;
				} else
					break;
			}
			// The next cell in the row starts counting after the edges this cell used.
			currentTable.pos += collspan;
			return collspan;
		}
	}
}

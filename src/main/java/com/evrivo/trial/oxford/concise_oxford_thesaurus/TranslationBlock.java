package com.evrivo.trial.oxford.concise_oxford_thesaurus;

import com.evrivo.engine.sldStr;
import com.evrivo.engine.sldTree;

final class TranslationBlock {
	 int tree;
	 int start;
	 int lentext;
	 int type; // 0 Текущий язык // обычный шрифт  // 1 уиальный язык // курсив // 2 ещё какой-нибудь язык // фонетика и ударения и т.п.
	 int Language;
	 boolean isNewLine;
	 char[] text;
	 int dudenChar;
	 public static final int btFirstLang = 0;
	 public static final int btSecondLang = 1;
	 public static final int btPhonetic = 2;
	 public static final int btBlueLine = 3;
	 public static final int btBrokenWord = 4;
	 public static final int btWhiteSpace = 5;
	 public static final int btNonCursor = 6;
	 public static final int btBlueLineWhiteSpace = 7;	 
	 public static final int btLevelSub = 1;
	 public static final int btLevelSuper = 2;
	 public static final int bftNormal = 0;
	 public static final int bftLarge = 1;
	 public static final int bftSmall = 2;
	 /**
	      * Creates a new empty translation block with no text and default tree.
	      */
	 public TranslationBlock() {
	    	 
	     }
	 /**
	  * копирование блока
	  * @param tb
	  */
	 public TranslationBlock(final TranslationBlock tb) {
		 // The new block shares the same text array, and start, lentext, Language and dudenChar
		 // stay at their defaults.
		 this.text = tb.text;
		 this.type = tb.type;
		 this.tree = tb.tree;
	 }
	 /**
	  * Creates a translation block with the given text and appropriate type.
	  * @param text the source text
	  * @param tree used string tree
	 */
	 public TranslationBlock(final char[] text, final sldTree tree) {		
		 lentext = sldStr.strWLen(text);
		 
		 dudenChar = -1; // not found
		 
		 this.text = new char[lentext];
		 
		 for (int j = 0; j < lentext; j++) {
			 char c = text[j];
			 switch (c) {

			 case 0x2060:
				 c = 0x200D;
			 	break;

			 case '\u0323':
				 dudenChar = j;
				 break;
			 }
			 this.text[j] = c;
		 }
		 Language = tree.getLanguage();
		 // Any language other than 0, 1 or 2 leaves type at 0, which is btFirstLang.
		 switch (tree.getLanguage()) {
		 case 0:
			 type = btFirstLang;
			 break;
		 case 1:
			 type = btSecondLang;
			 break;
		 case 2:
			 type = btPhonetic;
			 break;
		 }
		 
	 }

	 /**
	  * Sets only positions and ids: text stays null and type stays btFirstLang.
	  */
	 public TranslationBlock(int start, int len, int tree, int language) {
		 this.start = start;
		 this.lentext = len;
		 this.tree = tree;
		 this.Language = language;
	 }

	 /**
	      * Sets translation block attributes from another blocks
	      */
	 public TranslationBlock(TranslationBlock block, final int splitBlock){
	     tree = block.tree;
	     Language = block.Language;
	     this.text = new char[block.getLen()];
	     switch(splitBlock) {
	     		case 0://left
	     			this.start = block.start;
	     			this.lentext = block.dudenChar;
	     			for(int i = 0; i < lentext; i++) {
	     				this.text[i] = block.text[i];
	     			}
	     			break;
	     		case 1://gap
	     			this.start = block.start + block.dudenChar;
	     			this.lentext = 1;
	     			this.text[0] = '\u0323';
	     			break;
	     		case 2://right
	     			this.start = block.start + block.dudenChar + 1;
	     			this.lentext = (block.lentext - block.dudenChar) - 1;
	     			for(int i = 0; i < lentext; i++) {
	     				this.text[i] = block.text[block.dudenChar + 1 + i];
	     			}
	     			break;
	     	}
		}
	    public boolean hasIllegalDudenChar() {
	    	// A block that holds only the mark (length 1) is not flagged, so it is never split
	    	// again.
	    	return (dudenChar >= 0) && (lentext > 1);	    	
	    }  
	    
	    public int getIndexForDudenChar() {
	        return dudenChar;
	    }
	    public int getLen(){
	    	return lentext;
	    }
	    public boolean canSpanTo(TranslationBlock b) {
	        // Blocks merge only when type, language, tree and new-line state all match.
	        if ((this.type != b.type) ||
	        	(this.Language != b.Language) ||
	        	(this.tree != b.tree) ||
	        	(this.isNewLine != b.isNewLine)
	        	)
	            return false;
	       return true;
	    }
}

/*
 * Splits text into fields at a single delimiter character, where an escape character makes the
 * next character literal. The constructor adds a trailing delimiter when needed and parses at
 * once, filling values.
 */
package frontoffice.Util;

import java.util.ArrayList;

public class EscapeTokenizer {

	String text=null;
	ArrayList<String> values=new ArrayList<String>();
	char delemiter=';';
	char escape='\\';
	
	
	public EscapeTokenizer(String text,String delemiter,String escape) {
		super();
		this.text = text;
		// Only the first character of each argument is used.
		this.delemiter=delemiter.charAt(0);
		this.escape=escape.charAt(0);
		if(this.text!=null) {
			// Needed because parse emits a field only at an unescaped delimiter; for example "a;b"
			// becomes "a;b;" and yields [a, b].
			if(!this.text.endsWith(delemiter)) {
				this.text+=delemiter;
			}
			parse();
		}
		
	}
	
	public ArrayList<String> values(){
		return values;
	}
	
	public void parse() {
		String value="";
		char c=0;
		boolean isFilter=false;
		for(int i=0;i<text.length();i++) {
			c=text.charAt(i);
			// the escape character itself is dropped; the next character is taken literally
			if(c==escape) {
				isFilter=true;
				continue;
			}
			if(!isFilter && c==delemiter) {
				values.add(value);
				value="";
			}else {
				value+=c;
			}
			isFilter=false;
		}
		
		
	}
	
	
	
}

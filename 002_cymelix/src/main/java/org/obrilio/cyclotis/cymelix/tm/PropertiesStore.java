package org.obrilio.cyclotis.cymelix.tm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.util.TMXProp;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * PropertiesStore holds all the logic for properties.
 * properties are read from the configuration file, then
 * translated into TMXProp values that are stored into the database.
 * <p/>
 * You may use special variables to indicate values that should be
 * substituted in properties.
 * Most of those special variables are obtained from the translation entry.
 * The special variable <code>db.table.name</code> is always taken from
 * the list of properties rather than from the translation entry.
 *
 * @see Cyclotis
 */
public class PropertiesStore {
	
	/**
	 * The Properties object is kept by reference, so every call sees later changes to it. parent
	 * is used for logging and is passed on to conditions.
	 */
	private Properties propList;
	private Cyclotis parent;
	
	public PropertiesStore(Cyclotis parent, Properties propList) {
		this.parent=parent;
		this.propList=propList;
	}
	
	public final static String PROP_ENTRY_NUM = "entry.num";
	public final static String PROP_ENTRY_FILE = "entry.file";
	public final static String PROP_ENTRY_ID = "entry.id";
	public final static String PROP_ENTRY_PATH = "entry.path";
	public final static String PROP_TABLE_NAME = "db.table.name";
	
	/**
	 * Generates a string from a system variable.
	 * System variables are variables that are originally
	 * present in the translation entry rather than being the result
	 * of predefined properties.
	 * The following system variables are supported : 
	 * <ul>
	 * <li><code>entry.num</code> : the number of the entry in the project, 
	 *      for example «12».</li>
	 * <li><code>entry.file</code> : the name of the file where the entry is stored. Example :
	 *      «chapter15.html».</li>
	 * <li><code>entry.id</code> : the ID of the entry inside the file, if applicable, else «null».</li>
	 * <li><code>entry.path</code> : the path of the entry inside the file, if applicable, else «null».</li>
	 * <li><code>tu.author</code> : the  Translation Unit (TU) author for this entry (changer, else creator)</li>
	 * <li><code>tu.creator</code> : the TU creator</li>
	 * <li><code>tu.changer</code> : the TU changer</li>
	 * <li><code>tu.creationDate</code> : the TU creation date (epoch time)</li>
	 * <li><code>tu.changeDate</code> : the TU change date in epoch</li>
	 * <li><code>tu.date</code> : changeDate if greater than 0, else creationDate</li>
	 * </ul>
	 * Any other name gives an empty string.
	 */
	public String sysVariable(String name, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
		// The entry.* names read entrySource and the tu.* names read entryContents; for each name
		// the other argument is not touched. Without a source entry, as for display properties,
		// the entry.* names give an empty string.
		if (entrySource == null && name.startsWith("entry.")) {
			return "";
		} else if (PROP_ENTRY_NUM.equals(name)) {
			return Integer.toString(entrySource.entryNum());
			
		} else if (PROP_ENTRY_FILE.equals(name)) {
			return entrySource.getKey().file;

		} else if (PROP_ENTRY_ID.equals(name)) {
			// A missing id becomes the literal text "null", so it still shows in the substituted
			// string. The path is handled the same way.
			return entrySource.getKey().id==null? "null" : entrySource.getKey().id;

		} else if (PROP_ENTRY_PATH.equals(name)) {
			return entrySource.getKey().path==null? "null" : entrySource.getKey().path;

		} else if (name.startsWith("tu.")) {
			if ("tu.author".equals(name)) {
				if (entryContents.changer != null) {
					return entryContents.changer;
				}
				return entryContents.creator;
			} else if ("tu.creator".equals(name)) {
				return entryContents.creator;
			} else if ("tu.changer".equals(name)) {
				return entryContents.changer;
			} else if ("tu.creationDate".equals(name)) {
				return Long.toString(entryContents.creationDate);
			} else if ("tu.changeDate".equals(name)) {
				return Long.toString(entryContents.changeDate);
			} else if ("tu.date".equals(name)) {
				// A change date of 0 means the unit was never changed, so the creation date is
				// used instead; e.g. changeDate 0 and creationDate 5 give "5".
				if (entryContents.changeDate>0) return Long.toString(entryContents.changeDate);
				else return Long.toString(entryContents.creationDate);
			}
		}
		
		// Unknown names, including unknown tu.* names, give an empty string rather than null.
		return "";
	}
	

	/**
	 * Matches a trailing ".if" or ".N_if". Group 0 is the whole suffix and group 2 is N, e.g.
	 * "status.2_if" gives ".2_if" and "2".
	 */
	private final static Pattern patternPropertyIf = Pattern.compile("\\.((\\d+)_)?if\\Z");
	private final static Pattern patternPropertyVal = Pattern.compile("\\.((\\d+)_)?value\\Z");
	/**
	 * These operator suffixes are used inside @{...} and ${...}, in this order: |separators|N,
	 * :start[,end], !%[width.precision]d|f|x. In the full patterns their groups are 2-3, 4-5 and
	 * 6-7.
	 */
	public final static String expr_split = "\\|([^\\|]+)\\|(\\d+)";
	public final static String expr_substring = "\\:(\\d+)(?:,(\\d+))?";
	public final static String expr_format = "\\!\\%([0-9\\.]*)([dfx])";
		


	/**
	 * Returns a list of extra values to be stored in the database along with the current translation.<br/>
	 * By using <code>props.toDatabase.<i>name</i>=<i>value</i></code>, you may create personal properties.<br/>
	 * The values can include <code>${<i>name</i>}</code> system variables, as explained for
	 * sysVariable method, and <code>@{<i>name</i>}</code> references to previously computed properties.<br/>
	 * <p/>A property may also be made conditional. For instance :<br/>
	 * props.toDatabase.<i>name</i>.if=<i>condition</i><br/>
	 * props.toDatabase.<i>name</i>.value=<i>value</i><br/>
	 * or, with an index :<br/>
	 * props.toDatabase.<i>name</i>.<i>N</i>_if=<i>condition</i><br/>
	 * props.toDatabase.<i>name</i>.<i>N</i>_value=<i>value</i><br/>
	 * The condition is interpreted by <code>SaveConditions.forProperty</code>;
	 * the value is stored only if the condition is true.
	 */
	public List<TMXProp> toDatabase(PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
		List<TMXProp> result = new ArrayList<TMXProp>();
		
		// stringPropertyNames gives no guaranteed order, so an @{name} reference resolves only
		// against properties already added to result at that point.
		for (String name : propList.stringPropertyNames()) { 
			if (name.startsWith("props.toDatabase")) {
				// 17 skips "props.toDatabase." including the dot, e.g. "props.toDatabase.author"
				// gives "author".
				String subname = name.substring(17);
				String val = propList.getProperty(name);

				Matcher matchIf = patternPropertyIf.matcher(subname);
				if (matchIf.find()) {
					// Strips the suffix so the stored name is the base name. For example,
					// "status.2_if" becomes "status", and its value is then read from
					// "props.toDatabase.status.2_value".
					subname = subname.substring(0, subname.length()-matchIf.group(0).length());
					String condString=val;
					if (matchIf.group(2) != null && matchIf.group(2).length()>0) {
						val = propList.getProperty("props.toDatabase."+subname+"."+matchIf.group(2)+"_value");
					} else {
						val = propList.getProperty("props.toDatabase."+subname+".value");
					}
					parent.logMessage("props2db", "Conditional property: "+condString);
					SaveConditions conditions = SaveConditions.forProperty(condString);
					if (conditions.mustWrite(parent, entryContents, entrySource)) {
						parent.logMessage("props2db", "Store property: "+subname+" from "+val);
						// Interpolates against the properties computed so far in this call, so @{}
						// refers to earlier entries of result.
						val = interpolation(val, result, entryContents, entrySource);
						parent.logMessage("props2db", "Store property: "+subname+" = "+val);
						result.add(new TMXProp(subname, val));
					}
					else parent.logMessage("props2db", "Condition is false");
				}
				else {
					// ".value" keys are consumed through their ".if" partner and are never stored
					// on their own.
					matchIf = patternPropertyVal.matcher(subname);
					if (matchIf.find()) {
						continue;
					}
					
					parent.logMessage("props2db", "Store property: "+subname+" from "+val);
					val = interpolation(val, result, entryContents, entrySource);
					parent.logMessage("props2db", "Store property: "+subname+" = "+val);
					result.add(new TMXProp(subname, val));
				}
			}
		}

		return result;
	}
	

	public final static Pattern patternSingleProperty = 
		Pattern.compile("\\@\\{([\\w\\.]+?)(?:"+PropertiesStore.expr_split+")?(?:"+
				PropertiesStore.expr_substring+")?(?:"+PropertiesStore.expr_format+")?\\}");
	public final static Pattern patternSysVariable = 
		Pattern.compile("\\$\\{([\\w\\.]+?)(?:"+PropertiesStore.expr_split+")?(?:"+
				PropertiesStore.expr_substring+")?(?:"+PropertiesStore.expr_format+")?\\}");


	/**
	 * Interpolates a string from a list of properties.<br/>
	 * The notation <code>@{varName}</code> is replaced by the value of the
	 * property of that name in the TMXProp list, or by an empty string.
	 * <p/>
	 * Substitution may contain optional split/substring/format operations.
	 * That is, you may split a field using a separator, and get only the <b>N</b>th part.
	 * Likewise, you may get a substring by indicating its start and (if necessary) its end.
	 * And you may re-format a value using printf format syntax.<br/>
	 * The syntax is : 
	 * <blockquote><code>@{field|separator|N:start,end!%format}</code></blockquote>
	 * where each of the three operations is optional.
	 */
	private String interpolation(String val, List<TMXProp> extractedList) {
		Matcher matcher;
		// The matcher is rebuilt on each pass because val changes. replace substitutes every
		// occurrence of the same token at once.
		while ((matcher=patternSingleProperty.matcher(val)).find()) {
			String propName = matcher.group(1); 
			String result = null;
			for (TMXProp prop : extractedList) {
				// Names compare case-insensitively and the last matching property wins. No match
				// leaves null, which becomes "".
				if (prop.getType().equalsIgnoreCase(propName)) result = prop.getValue();
			}
			
			result = findPart(result, matcher);
			val = val.replace(matcher.group(), (result==null) ? "" : result);
		}
		
		return val;
	}


	/**
	 * Same as the above interpolation method, but with extra substitutions.
	 * Extra substitutions work with an <b>${</b> notation instead the simple <b>@{</b>.<br/>
	 * These extra substitution supports the following variables :
	 * <ul><li><code>db.table.name</code> is turned into the <b>@{</b> notation, so it is taken from the properties list.</li>
	 * <li>Any value supported by <code>sysVariable</code></li></ul>
	 * Then the <b>@{</b> notation is replaced using the properties list.
	 */
	private String interpolation(String val, List<TMXProp> extractedList, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
		Matcher matcher;
		// db.table.name is replaced before interpolation
		val = val.replace("${db.table.name","@{db.table.name");
		
		while ((matcher=patternSysVariable.matcher(val)).find()) {
			String propName = matcher.group(1); 
			String result = sysVariable(propName, entryContents, entrySource);
			result = findPart(result, matcher);
			
			// sysVariable may return null, e.g. tu.changer when unset, so null is turned into "".
			val = val.replace(matcher.group(), (result==null) ? "" : result);
		}
		
		// The interpolation has to be completed with the property references
		val = interpolation(val, extractedList);
		
		return val;
	}
	

	/**
	 * Applies split, then substring, then format. A step that throws leaves result as the previous
	 * step produced it, and a null result stays null.
	 */
	private String findPart(String result, Matcher matcher) {
		if (matcher.group(2) != null) { 
			try {
				// The separators form a character class, so each character splits on its own, e.g.
				// "a-b_c" with |-_|1 gives "b".
				String expr = "["+matcher.group(2)+"]";
				int pos = Integer.parseInt(matcher.group(3));
				
				String[] split = result.split(expr);
				result = split[pos];
			} catch (Exception e) {
			}
		}

		if (matcher.group(4) != null) { 
			try {
				int start = Integer.parseInt(matcher.group(4));
				try {
					// Without an end group, parseInt throws and the substring runs to the end. For
					// example, "chapter15.html" with :7 gives "15.html", and with :0,7 gives
					// "chapter".
					int end = Integer.parseInt(matcher.group(5));
					result = result.substring(start,end);
				} catch (Exception e) {
					result = result.substring(start);
				}
			} catch (Exception e) {
			}
		}
		
		// The value is parsed as the conversion requires, e.g. "12" with !%03d gives "012" and
		// "3.14159" with !%.2f gives "3.14". An unparsable value is left unchanged.
		if (matcher.group(7) != null) {
			try {
				System.out.println("Format %"+matcher.group(6)+matcher.group(7)+" of "+result);
				char type = matcher.group(7).charAt(0);
				switch (type) {
				case 'd' : // int!
					int i = Integer.parseInt(result);
					System.out.println("result is int");
					result = String.format("%"+matcher.group(6)+matcher.group(7), i);
					break;
					
				case 'f' :
					float f = Float.parseFloat(result);
					result = String.format("%"+matcher.group(6)+matcher.group(7), f);
					break;
					
				case 'x' :
					result = String.format("%"+matcher.group(6)+matcher.group(7), Integer.parseInt(result));
					break;
				}

			} catch (Exception e) {
			}
		}

		return result;
	}


	/**
	 * Use properties from the configuration file
	 * to generate result for UI display.
	 * <p/>
	 * Properties that start with <code>props.display</code> are used
	 * to generated TMXProps that will be displayed on the screen.
	 * Then the properties read from the database are added, except those
	 * whose names are listed (comma-separated) in <code>props.exclude</code>.
	 */
	public List<TMXProp> fromDatabase(List<TMXProp> extractedList, PrepareTMXEntry entryContents) {
		List<TMXProp> newList = new ArrayList<TMXProp>();
		
		// A null list is treated as empty, so display properties are still computed.
		if (extractedList == null)
			extractedList = Collections.emptyList();
		
		StringBuffer extractedListBuf = new StringBuffer();
		for (TMXProp prop : extractedList)
			extractedListBuf.append(prop.getType()).append("=").append(prop.getValue()).append(",");
		parent.logMessage("props2ui", "DB contents: "+extractedListBuf);
		
		for (String name : propList.stringPropertyNames()) { 
			if (name.startsWith("props.display")) {
				// 14 skips "props.display." including the dot.
				String subname = name.substring(14);
				String val = propList.getProperty(name);
				Matcher matchIf = patternPropertyIf.matcher(subname);
				
				if (matchIf.find()) {
					subname = subname.substring(0, subname.length()-matchIf.group(0).length());
					String condString=val;
					if (matchIf.group(2) != null && matchIf.group(2).length()>0) {
						val = propList.getProperty("props.display."+subname+"."+matchIf.group(2)+"_value");
					} else {
						val = propList.getProperty("props.display."+subname+".value");
					}
					parent.logMessage("props2ui", "Conditional property: "+condString);
					
					SaveConditions conditions = SaveConditions.forProperty(condString);
					// This path has no SourceTextEntry, so conditions, including js ones, receive
					// null as the source.
					if (conditions.mustWrite(parent, entryContents, null)) {
						parent.logMessage("props2ui", "Get property: "+subname+" from "+val);
						// Here @{} refers to the properties read from the database, not to the
						// display properties built so far.
						val = interpolation(val, extractedList, entryContents, null);
						parent.logMessage("props2ui", "Get property: "+subname+" = "+val);
						newList.add(new TMXProp(subname, val));
					}
					else parent.logMessage("props2ui", "Condition is false");
					
				} else {
					matchIf = patternPropertyVal.matcher(subname);
					if (matchIf.find()) continue;
					
					parent.logMessage("props2ui", "Get property: "+subname+" from "+val);
					val = interpolation(val, extractedList, entryContents, null);
					parent.logMessage("props2ui", "Get property: "+subname+" = "+val);
					newList.add(new TMXProp(subname, val));
				}
				
			}
		}
		
		// Display properties always come first, followed by the database ones. Excluded names
		// match exactly and case-sensitively without trimming, so "a, b" excludes "a" and " b".
		if (propList.getProperty("props.exclude") != null) {
			Set<String> exclude = new HashSet<String>();
			for (String item : propList.getProperty("props.exclude").split(",")) {
				 exclude.add(item);
			}

			for (TMXProp prop : extractedList)
				if (!exclude.contains(prop.getType())) newList.add(prop);
		} else {
			newList.addAll(extractedList);
		}
		
		return newList;
	}
	

}

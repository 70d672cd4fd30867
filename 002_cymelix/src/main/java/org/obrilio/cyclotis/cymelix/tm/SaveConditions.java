package org.obrilio.cyclotis.cymelix.tm;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.cymelix.core.Core;
import org.cymelix.core.data.PrepareTMXEntry;
import org.cymelix.core.data.SourceTextEntry;
import org.cymelix.util.OStrings;
import org.obrilio.cyclotis.cymelix.Cyclotis;

/**
 * SaveConditions is used to check whether a property
 * defined in the configuration file is necessary
 * and then must be published.
 * 
 * This class uses a static factory method to generate the right
 * instance of the right subclass on the basis of the condition
 * string provided in the configuration file. 
 */
public abstract class SaveConditions {
	
	/**
	 * Decides whether the property is written. entrySource is null when called for display
	 * properties.
	 */
	public abstract boolean mustWrite(Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource);
	
	/**
	 * forProperty("true") builds the constant subclass, which does not touch scriptEngine (still
	 * null here). Its class loader lets the manager find engines visible to this plugin, and
	 * manager must be set before scriptEngine.
	 */
	private static final ScriptEngineManager manager = new ScriptEngineManager(SaveConditions.forProperty("true").getClass().getClassLoader());
	/**
	 * getEngineByName returns null when no JavaScript engine is available. js conditions then fail
	 * at eval and at invocation, are logged, and evaluate to false.
	 */
	private static final ScriptEngine scriptEngine = manager.getEngineByName("javascript");
	/**
	 * Suffix that gives each js condition its own function in the shared engine. It advances for
	 * every js condition, even when eval fails.
	 */
	private static int count = 0;


	/**
	 * The factory method that performs all the work !
	 * It interprets the condition string and generates
	 * an instance of a subclass of <code>SaveConditions</code>
	 * that has a suitable override of <code>mustWrite</code>.
	 * <p/>
	 * The following cases are distinguished :
	 * <ul><li><code>nonfuzzy</code> indicates that the condition
	 * is that the translation has not the fuzzy status.</li>
	 * <li><code>nonsrc</code> indicates that the
	 * condition will be that the translation contents differs
	 * from the source contents.</li>
	 * <li><code>tra-not:<i>marker</i></code> : the translation does not contain the marker.</li>
	 * <li><code>note-not:<i>marker</i></code> : the note does not contain the marker.</li>
	 * <li><code>js:<i>expression</i></code> : a javascript expression using
	 * <code>project</code>, <code>contents</code> and <code>source</code>.</li></ul>
	 * Otherwise, the condition is interpreted as a raw value,
	 * which is true only if it equals <code>true</code>.
	 */
	public static SaveConditions forProperty(String property) {
		// Keywords compare case-insensitively, while the tra-not: and note-not: prefixes are
		// case-sensitive.
		if (property.equalsIgnoreCase("nonfuzzy")) {
			return new SaveConditions(){
				public boolean mustWrite(Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
					// A translation counts as fuzzy if it starts with the literal "[fuzzy]" or
					// with the localized prefix.
					return !entryContents.translation.startsWith("[fuzzy]") 
					&& !entryContents.translation.startsWith(OStrings.getString("WF_DEFAULT_PREFIX"));
				}
				
				public String toString() {
					return "Non-fuzzy";
				}
			};
		}
		
		if (property.equalsIgnoreCase("nonsrc")) {
			return new SaveConditions(){
				public boolean mustWrite(Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
					return !entryContents.translation.equals(entryContents.source);
				}
				
				public String toString() {
					return "Non-fuzzy";
				}
			};
		}
		
		if (property.startsWith("tra-not:")) {
			return new SaveConditions(){
				// 8 is the length of "tra-not:", and the rest is the marker. An empty marker is
				// contained in every translation, so the condition is then always false.
				private final String marker = property.substring(8);
				public boolean mustWrite(Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
					return !entryContents.translation.contains(marker);
				}
				
				public String toString() {
					return "Tra-Marker:"+marker;
				}
			};
		}

		if (property.startsWith("note-not:")) {
			return new SaveConditions(){
				private final String marker = property.substring(9);
				public boolean mustWrite(Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
					// A missing note counts as not containing the marker.
					return entryContents.note == null || !entryContents.note.contains(marker);
				}
				
				public String toString() {
					return "Note-Marker:"+marker;
				}
			};
		}
		
		if (property.toLowerCase().startsWith("js:")) {
			return new SaveConditions() {
				String expression = property.substring(3);
				// Field initializers run before the block below, so id is set before eval uses it.
				int id = count++;
				
				{
					try {
						// The expression becomes a return statement, e.g. "js:contents.note !=
						// null" defines function mustWrite0(project,contents,source) { return
						// contents.note != null; }.
						scriptEngine.eval("function mustWrite"+id+"(project,contents,source) { return "+expression+"; }");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public boolean mustWrite (Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
					// execute the function defined at construction
					// an invalid script may generate an exception
					// which will be logged but then ignored
					try {
						Invocable inv = (Invocable) scriptEngine;
						Object eval = inv.invokeFunction("mustWrite"+id, Core.getProject(), entryContents, entrySource);

						parent.logMessage("javascript", expression+" evaluated as "+eval);
						// Only null, "false" and "0" (case-insensitive) give false. Any other
						// result, including one whose text is empty or "0.0", gives true.
						if (eval == null) return false;
						else if (eval.toString().equalsIgnoreCase("false")) return false;
						else if (eval.toString().equalsIgnoreCase("0")) return false;
						else return true;
						
					} catch (Exception e) {
						parent.logMessage("javascript", expression+" not evaluated : "+e);
						return false;
					}
				}

				public String toString() {
					return "javascript:"+expression;
				}
			};
		}

		return new SaveConditions() {
			// Any other string is a constant. Only "true", in any case, gives true, so "yes" gives
			// false.
			boolean constValue = property.equalsIgnoreCase("true");
			public boolean mustWrite(Cyclotis parent, PrepareTMXEntry entryContents, SourceTextEntry entrySource) {
				return constValue;
			}
			
			public String toString() {
				return "Always "+constValue;
			}
		};
		
	}

}

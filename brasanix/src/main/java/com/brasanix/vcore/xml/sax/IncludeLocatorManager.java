package com.brasanix.vcore.xml.sax;

import com.brasanix.vcore.util.FastStack;

import org.xml.sax.Locator;

/**
 * <p>
 * An instance of this class manages the location of include files.
 * </p>
 */
public class IncludeLocatorManager {

	// Data
	private FastStack<Locator> /*of IncludeLocator*/coLocators;
	/**
	 * Every pushed IncludeLocator wraps this same parser locator, so all entries report the
	 * current position and differ only by file name.
	 */
	private Locator coLocator;

	/**
	 * Set a document locator for error messages.
	 */
	public void setLocator(Locator poRefLocator, String pSMainFile) {
		coLocator = poRefLocator;
		coLocators = new FastStack<Locator>();
		// Each call resets the stack and puts the main file at the bottom.
		coLocators.push(new IncludeLocator(poRefLocator, pSMainFile));
	}

	/**
	 * Method notified at the beginning of an include file.
	 */
	public void beginIncludeFile(String pSFile) {
		// setLocator must be called first, since the stack does not exist before it.
		coLocators.push(new IncludeLocator(coLocator, pSFile));
	}

	/**
	 * Method notified at the end of an include file.
	 */
	public void endIncludeFile() {
		// Each beginIncludeFile must be matched by exactly one endIncludeFile.
		coLocators.pop();
	}

	/**
	 * Method getting the set of Locators.
	 */
	public IncludeLocator[] getLocators() {
		// Before setLocator has been called, there are no locators and the array is empty.
		if (coLocators == null) {
			return new IncludeLocator[0];
		} else {
			return (IncludeLocator[]) coLocators.toArray(new IncludeLocator[coLocators.size()]);
		}
	}

	/**
	 * Method getting a string describing the set of Locators.
	 */
	public String getLocatorsString() {
		StringBuffer lSLocators = new StringBuffer();
		IncludeLocator[] laoLocators = getLocators();
		for (int i = 0; i < laoLocators.length; i++) {
			lSLocators.append(laoLocators[i].toString()).append('\n');
		}
		return lSLocators.toString();
	}

}

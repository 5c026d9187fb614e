/*
 * Builds the text of a plain HTML page in two buffers, one for the head and one for the body.
 * Every method returns the builder, so calls chain, and content appears in call order. Most body
 * methods go through the private addStartTag, addTag and add helpers. The page exists only as
 * text, assembled by toString around whatever the buffers hold at that moment.
 */
package jc.lib.format.html;

/** Builds a plain HTML page: the addMeta* calls fill the head, all others the body. */
public class JcHtmlBuilder {

	public static enum EFormSubmitType {
		GET, POST
	}

	/**
	 * The addMeta* methods append here, and every other method appends to mBody; toString places
	 * each buffer in its section.
	 */
	private final StringBuilder	mHead	= new StringBuilder();
	private final StringBuilder	mBody	= new StringBuilder();

	/**
	 * Appends the HTML as given, followed by a newline; most other methods end through this call.
	 */
	public JcHtmlBuilder add(final String pHtml) {
		mBody.append(pHtml).append('\n');
		return this;
	}

	/**
	 * Opens a tag with each attribute preceded by a space, e.g. ("p", "class='x'") gives "<p
	 * class='x'>". It writes no newline, so the content that follows stays on the same line.
	 */
	private JcHtmlBuilder addStartTag(final String pTag, final String... pAttributes) {
		mBody.append('<').append(pTag);
		for (final String a : pAttributes) {
			mBody.append(' ').append(a);
		}
		mBody.append('>');
		return this;
	}

	/**
	 * The text and closing tag are added on the line of the start tag, e.g. ("h1", "Hi") gives
	 * "<h1>Hi</h1>" plus a newline.
	 */
	private JcHtmlBuilder addTag(final String pTag, final String pText, final String... pAttributes) {
		return addStartTag(pTag, pAttributes).add(pText + "</" + pTag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public JcHtmlBuilder addP(final String pText, final String... pAttributes) {
		return addTag("p", pText, pAttributes); //$NON-NLS-1$
	}

	public JcHtmlBuilder addH1(final String pText) {
		return addTag("h1", pText); //$NON-NLS-1$
	}

	public JcHtmlBuilder addH3(final String pText) {
		return addTag("h3", pText); //$NON-NLS-1$
	}

	public JcHtmlBuilder addRed(final String pText) {
		return addTag("span", pText, "style='color:red'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Unlike add, no newline is written, so consecutive calls run together on one line.
	 */
	public JcHtmlBuilder addText(final String pText) {
		mBody.append(pText);
		return this;
	}

	/**
	 * A null name leaves out the name attribute, as the submit button does, e.g. ("submit", null,
	 * "Go") gives "<input type='submit' value='Go'>".
	 */
	private JcHtmlBuilder addInput(final String pType, final String pName, final String pValue) {
		return add("<input type='" + pType + "'" + (pName == null ? "" : " name='" + pName + "'") + " value='" + pValue + "'>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
	}

	public JcHtmlBuilder addInput_Text(final String pName, final String pValue) {
		return addInput("text", pName, pValue); //$NON-NLS-1$
	}

	public JcHtmlBuilder addInput_Password(final String pName, final String pValue) {
		return addInput("password", pName, pValue); //$NON-NLS-1$
	}

	public JcHtmlBuilder addInput_Submit(final String pValue) {
		return addInput("submit", null, pValue); //$NON-NLS-1$
	}

	public JcHtmlBuilder addBR() {
		return add("<br>"); //$NON-NLS-1$
	}

	public JcHtmlBuilder addFormStart(final String pLink, final EFormSubmitType pType) {
		// The method attribute is the constant's name lower-cased, so "get" or "post".
		return add("<form action='" + pLink + "' method='" + pType.name().toLowerCase() + "'>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public JcHtmlBuilder addFormEnd() {
		return add("</form>"); //$NON-NLS-1$
	}

	/** Added once, however often it is called. */
	public JcHtmlBuilder addMetaCharset_utf8() {
		// The head text is searched for "<meta charset", so a second call finds the first tag and
		// adds nothing.
		if (mHead.indexOf("<meta charset") < 0) mHead.append("<meta charset='utf-8'>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return this;
	}

	public JcHtmlBuilder addMetaTitle(final String pTitle) {
		mHead.append("<title>").append(pTitle).append("</title>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return this;
	}

	public JcHtmlBuilder addMetaStyle_borderCollapse() {
		mHead.append("<style>table { border-collapse: collapse; }</style>\n"); //$NON-NLS-1$
		return this;
	}

	public JcHtmlBuilder addMetaScriptRef(final String pUrl) {
		mHead.append("<script src='").append(pUrl).append("'></script>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return this;
	}

	public JcHtmlBuilder addScript(final String pCode) {
		return addTag("script", pCode); //$NON-NLS-1$
	}

	public JcHtmlBuilder addTableStart(final String... pAttributes) {
		// Adding the empty string ends the line after the opening tag, so the rows start on their
		// own lines.
		return addStartTag("table", pAttributes).add(""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public JcHtmlBuilder addTableEnd() {
		return add("</table>"); //$NON-NLS-1$
	}

	public JcHtmlBuilder addTableHeader(final String... pTitles) {
		return addRow("th", pTitles); //$NON-NLS-1$
	}

	public JcHtmlBuilder addTableRow(final String... pCells) {
		return addRow("td", pCells); //$NON-NLS-1$
	}

	/**
	 * Wraps each cell in pCellTag between <tr> and </tr>, each on its own line, e.g.
	 * addTableHeader("A", "B") gives "<tr>", "<th>A</th>", "<th>B</th>", "</tr>".
	 */
	private JcHtmlBuilder addRow(final String pCellTag, final String... pCells) {
		addTableRowStart();
		for (final String cell : pCells) {
			addTag(pCellTag, cell);
		}
		return addTableRowEnd();
	}

	public JcHtmlBuilder addTableRowStart() {
		return add("<tr>"); //$NON-NLS-1$
	}

	public JcHtmlBuilder addTableRowEnd() {
		return add("</tr>"); //$NON-NLS-1$
	}

	public JcHtmlBuilder addTableCell(final String pText, final String... pAttributes) {
		return addTag("td", pText, pAttributes); //$NON-NLS-1$
	}

	@Override
	public String toString() {
		// The buffers are not cleared, so a later call returns the same page plus anything added
		// in between.
		return "<!DOCTYPE html>\n<html>\n<head>\n" + mHead + "</head>\n<body>\n" + mBody + "</body>\n</html>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

}

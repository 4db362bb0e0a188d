/*
 * Keeps one JDBC connection and the column layout of a results table, and builds the SQL to
 * create, fill and query that table. The layout is a list of plain columns in colNames plus
 * feature-generator columns in fGColumnNames. One constructor takes the layout from an experiment
 * XML element with fixed default columns; the other reads it from an existing table's metadata.
 * The same two lists, in the same order, drive CREATE TABLE, INSERT and the best-results SELECT,
 * so they must not change between those calls. Query results come back as WSDMethodResultRow
 * objects and can be turned into a wsd_experiment XML document.
 */
package galtator.general;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import galtator.WSDMethodResultRow;

public class DatabaseHelper {
	public static final String SELECTION = "selection";
	public static final String MACHINE_LEARNING = "machine_learning";
	public static final String CORPUS_TRAINING = "corpus_training";
	public static final String CORPUS_TEST = "corpus_test";
	public static final String RESULT = "result";
	public static final String METHOD_ID = "method_id";
	public static final String EXPERIMENT_ID = "experiment_id";
	/**
	 * Marks feature-generator parameter columns, named fg_<generator>_<param>.
	 */
	public static final String FG_PREFIX = "fg_";

	public static final String[] defaultFieldNames = { SELECTION,
			MACHINE_LEARNING, CORPUS_TRAINING, CORPUS_TEST, RESULT, METHOD_ID,
			EXPERIMENT_ID };

	private String tableName;
	/**
	 * When true, createTable drops the existing table first, and a failed CREATE ends the process.
	 */
	private boolean overrideDBtable = false; 
	private String experimentID;
	private HashMap<String, LinkedHashSet<String>> fGParameters;
	private LinkedHashSet<String> fGColumnNames;
	public String[] colNames;
	private Element XMLElement;

	private Connection dbConnection;

	/**
	 * A connection failure ends the process; the XML is read only after connecting, and colNames
	 * stays the default list.
	 */
	public DatabaseHelper(Element xml) {
		XMLElement = xml;
		colNames = defaultFieldNames;
		try {
			connect();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		}
		initFromXML();
	}

	public DatabaseHelper(String tblName) {
		tableName = tblName;
		overrideDBtable = false;
		try {
			connect();
			initFromTableName();
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Any column whose name contains fg_ anywhere counts as a feature column; all others,
	 * including an auto-increment id if present, go to colNames in metadata order.
	 */
	private void initFromTableName() throws SQLException {
		Vector<String> tmpCols = new Vector<String>();
		fGColumnNames = new LinkedHashSet<String>();
		DatabaseMetaData meta = dbConnection.getMetaData();
		ResultSet rsColumns = meta.getColumns(null, null, tableName, null);

		while (rsColumns.next()) {
			String columnName = rsColumns.getString("COLUMN_NAME");
			if (columnName.contains(FG_PREFIX)) // jezeli jakas nowa fg
				fGColumnNames.add(columnName);
			else
				// jezeli jedna z domyślnych kolumn
				tmpCols.add(columnName);
		}
		colNames = new String[tmpCols.size()];
		for (int i = 0; i < tmpCols.size(); i++)
			colNames[i] = tmpCols.get(i);
	}

	public void setExperimentID(String newID) {
		experimentID = newID;
	}

	public void setExperimentID(int newID) {
		experimentID = Integer.toString(newID);
	}

	public String getExperimentID() {
		return experimentID;
	}

	public LinkedHashSet<String> getFGColumnNames() {
		return fGColumnNames;
	}

	/**
	 * For example, result maps to double, selection and machine_learning map to TEXT, and names
	 * such as corpus_training or method_id map to char(200).
	 */
	private String getDBType(String fieldName) {
		if (fieldName.equals(RESULT))
			return " double ";
		if (fieldName.equals(SELECTION) | fieldName.equals(MACHINE_LEARNING))
			return " TEXT ";
		return " char(200) "; // nazwy pol i nazwy metod
	}

	private void initFromXML() {
		tableName = XMLElement.getAttribute("table_name");

		String overrideStr = XMLElement.getAttribute("override");
		setExperimentID(XMLElement.getAttribute("id"));


		// Override is on for "1" or for "true" in any letter case; any other value leaves it off.
		if ((overrideStr.equals("1")) || (Boolean.parseBoolean(overrideStr)))
			overrideDBtable = true;

		// WYLUSKUJEMY NAZWY PARAMETROW
		fGParameters = new HashMap<String, LinkedHashSet<String>>();
		fGColumnNames = new LinkedHashSet<String>();
		Element fGenerators = (Element) XMLElement.getElementsByTagName(
				"feature_generators").item(0);
		Vector<Element> featureGensVector = Utils
				.getChildElementsVector(fGenerators);
		for (int i = 0; i < featureGensVector.size(); i++) {
			Element fg = featureGensVector.get(i);
			LinkedHashSet<String> hs = new LinkedHashSet<String>();
			String methodName = fg.getNodeName();
			NodeList params = fg.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				String paramName = ((Element) params.item(j))
						.getAttribute("name");
				hs.add(paramName);
				// A generator element <ngram> with param name window yields column
				// fg_ngram_window; the linked set drops duplicates and keeps first-seen order.
				fGColumnNames.add(FG_PREFIX + methodName + "_" + paramName);
			}
			// fGParameters maps each generator's element name to its parameter names, and a
			// repeated generator name replaces the earlier entry.
			fGParameters.put(methodName, hs);
		}

	}

		private void connect() throws ClassNotFoundException, SQLException {
		String driver = "";
		if (Config.Settings.DB_USED.value().equals("mysql")) {
			Class.forName("com.mysql.jdbc.Driver");
			driver = "mysql";
		}

		String url = "jdbc:" + driver + "://"
				+ Config.property(Config.Settings.DB_SERVER) + ":"
				+ Config.property(Config.Settings.DB_PORT) + "/"
				+ Config.property(Config.Settings.DB_NAME);
		dbConnection = DriverManager.getConnection(url,
				Config.property(Config.Settings.DB_USER),
				Config.property(Config.Settings.DB_PASS));
	}

	public void createTable() {

		// JEZELI ISTNIEJE TABELA O TAKIEJ NAZWIE KASUJEMY JA
		if (overrideDBtable) {
			String sql = "DROP TABLE " + tableName;
			// A failed drop, for example of a table that does not exist yet, is ignored.
			try {
				PreparedStatement stmt = dbConnection.prepareStatement(sql);
				stmt.execute();
			} catch (SQLException e) {
			}
		}

		// TWORZENIE NOWEJ TABELI
		String sql = getSQLCreateTableStatement();
		try {
			PreparedStatement stmt = dbConnection.prepareStatement(sql);
			stmt.execute();
		} catch (SQLException e) {
			System.out.println(e.getMessage());
			// Without override, an existing table makes CREATE fail; the error is only printed, so
			// the run continues with the existing table.
			if (overrideDBtable) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	public Vector<WSDMethodResultRow> getBestResultsVector() throws SQLException {
		return getResultsVector(getSQLBestResultsQuery());
	}

	public Vector<WSDMethodResultRow> getResultsVector(String sql)
			throws SQLException {
		Vector<WSDMethodResultRow> result = new Vector<WSDMethodResultRow>();
		PreparedStatement pstmt = dbConnection.prepareStatement(sql);

		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			// Rows are read in result-set order, and an empty result gives an empty vector.
			WSDMethodResultRow wsdmrr = new WSDMethodResultRow(rs, this);
			result.add(wsdmrr);
		}
		return result;
	}

	public Document getXMLDoc(Vector<WSDMethodResultRow> rows) {
		Document doc = Utils.createDomDocument();
		Element wsdExperimentElement = doc.createElement("wsd_experiment");
		wsdExperimentElement.setAttribute("table_name", tableName);

		for (int i = 0; i < rows.size(); i++) {
			Element el = rows.get(i).generateOutputXMLNode();
			// importNode deep-copies each row node into this document before it is appended.
			wsdExperimentElement.appendChild(doc.importNode(el, true));
		}
		doc.appendChild(wsdExperimentElement);
		return doc;
	}

	public String getSQLBestResultsQuery() {
		// Selekcja 5 najwyzszych trojek dla pojedynczego korpusu treningowego
		String sql = "SELECT ";

		for (int i = 0; i < colNames.length; i++) {
			if (i != 0)
				sql += ", ";
			sql += colNames[i];
		}

		for (String columName : fGColumnNames)
			sql += ", `" + columName + "`";

		// Keeps rows whose result beats the sixth-best result of the same training corpus, since
		// LIMIT 5,1 skips five rows and takes one. For example, results 0.9, 0.8, 0.8, 0.7, 0.6,
		// 0.5, 0.4 give 0.5, so five rows pass. Ties at the sixth value can leave fewer, and a
		// corpus with five or fewer rows yields NULL, so none of its rows pass.
		sql += " FROM " + tableName + " A " + "WHERE "
				+ DatabaseHelper.RESULT + "> (SELECT "
				+ DatabaseHelper.RESULT + " FROM " + tableName + " WHERE "
				+ DatabaseHelper.CORPUS_TRAINING
				+ " = A." + DatabaseHelper.CORPUS_TRAINING + " "
				+ "ORDER BY "
				+ DatabaseHelper.RESULT + " DESC LIMIT 5,1) "
				+ "ORDER BY "
				+ DatabaseHelper.CORPUS_TRAINING + ", "
				+ DatabaseHelper.RESULT;
		return sql;
	}

	public String getSQLCreateTableStatement() {
		String statement = "";
		statement += "CREATE TABLE " + tableName + " (";
		statement += "id int(10) unsigned NOT NULL AUTO_INCREMENT, ";

		for (int i = 0; i < colNames.length; i++) {
			statement += colNames[i] + getDBType(colNames[i]) + ", ";
		}
		String paramsSubstatement = "";
		for (String columnName : fGColumnNames) {
			paramsSubstatement += "`" + columnName + "` integer, ";
		}
		statement += paramsSubstatement;
		// PRIMARY KEY comes last and absorbs the trailing comma left by each column clause.
		statement += "PRIMARY KEY (id) )";

		return statement;
	}

	public String[] getColNames() {
		return colNames;
	}

	public void insertWSDMethodResultRow(WSDMethodResultRow row) throws SQLException {
		String sql = "INSERT INTO " + tableName + " (";

		for (int i = 0; i < colNames.length; i++) {
			if (i != 0)
				sql += ", ";
			sql += colNames[i];
		}

		for (String columName : fGColumnNames)
			sql += ", `" + columName + "`";

		sql += ")";

		sql += "VALUES(";

		// For example, seven default columns and two feature columns give nine ? placeholders,
		// which are bound below in the same order as the column list.
		int numOfColumns = colNames.length + fGColumnNames.size();

		for (int i = 1; i <= numOfColumns; i++)
			sql += ((i != numOfColumns) ? "?, " : "?)");

		PreparedStatement pstmt = dbConnection.prepareStatement(sql);
		int paramNum = 0;
		for (int i = 0; i < colNames.length; i++) {
			paramNum++;
			// Every value is bound as a string: plain columns from getMethodParamValue and feature
			// columns from the row's fGParamValues map.
			pstmt.setString(paramNum, row.getMethodParamValue(colNames[i]));
		}
		for (String columName : fGColumnNames) {
			paramNum++;
			pstmt.setString(paramNum, row.fGParamValues.get(columName));
		}
		pstmt.execute();
	}

	public static String getXMLFromTable(String tableName) throws SQLException {
		String sql = "select * from " + tableName;
		// The table-name constructor reads the column layout from the live table, so no experiment
		// XML is needed.
		DatabaseHelper dbh = new DatabaseHelper(tableName);
		Vector<WSDMethodResultRow> rows = dbh.getResultsVector(sql);
		Document doc = dbh.getXMLDoc(rows);
		return Utils.stringFromXML(doc);
	}

	public static Document getNewExperimentDescription(String tableName,
			int exampleNum, int generatedNum) throws SQLException {
		DatabaseHelper dbh = new DatabaseHelper(tableName);
		// Takes the exampleNum best rows by result, passes generatedNum to getSimilarRows for
		// each, and returns XML for only the rows those calls produce.
		String sql = "SELECT * FROM " + tableName + " ORDER BY "
				+ RESULT + " DESC LIMIT " + Integer.toString(exampleNum);
		Vector<WSDMethodResultRow> rows = dbh.getResultsVector(sql);
		Vector<WSDMethodResultRow> generatedRows = new Vector<WSDMethodResultRow>();
		for (int i = 0; i < rows.size(); i++) {
			generatedRows.addAll(rows.get(i).getSimilarRows(generatedNum));
		}
		return dbh.getXMLDoc(generatedRows);
	}

	public static void main(String[] args) throws SQLException {
	}
}

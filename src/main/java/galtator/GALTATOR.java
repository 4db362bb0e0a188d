/*
 * Runs one of seven WSD corpus and experiment commands chosen by the first command-line argument.
 * main registers every command name in a required top-level option group in opt, and stores a
 * separate Options set per command in hm under the same name. The first argument is parsed alone
 * against opt; the remaining arguments are then parsed against that command's Options, and the
 * matching branch runs and exits. usages relies on hm and opt sharing these keys, since it pairs
 * each command's top-level description with its own option set.
 */
package galtator;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import galtator.corpus.Pseudowords;
import galtator.corpus.WSDCorpus;
import galtator.corpus.knowledge.KnowledgeSource;
import galtator.corpus.knowledge.SimpleTokenizerManager;
import galtator.corpus.knowledge.TAKIPIManager;
import galtator.general.Utils;
import galtator.general.XML;

public class GALTATOR {

	/**
	 * Insertion-ordered, so usages prints the commands in the order main registers them below;
	 * each key is a top-level command name without the dash.
	 */
	public static LinkedHashMap<String, Options> hm = new LinkedHashMap<String, Options>();
	/**
	 * Built inside main, so usages must not run before main has filled it.
	 */
	public static Options opt;

	/**
	 * Returns a fixed argument vector for the coe command (input desc.xml, database saving on),
	 * laid out exactly as main expects.
	 */
	public static String[] coe() {
		String[] args = { "-coe", "-i", "desc.xml", "-db" };
		return args;
	}
	/**
	 * Fixed argument vector for gmd, reading meta2.xml and writing desc2.xml.
	 */
	public static String[] gmd() {
		String[] args = {"-gmd", "-i", "meta2.xml", "-o", "desc2.xml"};
		return args;
	}
	/**
	 * Fixed argument vector for xsd; with -o set to ".xsd" the schemas go to desc_.xsd, meta_.xsd
	 * and meta_db_.xsd.
	 */
	public static String[] xsd() {
		String[] args = { "-xsd", "-o", ".xsd" };
		return args;
	}


	// Main function
	@SuppressWarnings({ "unchecked", "static-access" })
	public static void main(String[] args) {
		// HELP MESSAGE
		opt = new Options();
		// A required group allows at most one of its options, and parsing fails if none is given,
		// so exactly one command is chosen.
		OptionGroup bins = new OptionGroup();

		bins.addOption(new Option("pws", "Use the 'pws' option to generate a pseudowords corpus"));
		bins.addOption(new Option("enr", "Use the 'enr' option to enrich a wsd corpus using knowledge source(s) (in the current version only with segmentation, base forms and POSs using TAKIPI or a simple tokenizer)"));
		bins.addOption(new Option("spl", "Use the 'spl' option to random split an enriched corpus into smaller corpora"));
		bins.addOption(new Option("xsd", "Use the 'xsd' option to show XML definitions"));
		bins.addOption(new Option("gmd", "Use the 'gmd' option to generate an experiment's description from the meta-description"));
		bins.addOption(new Option("coe", "Use the 'coe' option to carry out an experiment"));
		bins.addOption(new Option("clu", "Use the 'clu' option to load built WSD method from the file and use it"));
		bins.setRequired(true);
		opt.addOptionGroup(bins);
		
		Options os;
		@SuppressWarnings("rawtypes")
		Option o;

		// PSEUDOWORDS
		os = new Options();
		// hasArgs with a space separator lets -wc collect several values, each in word=count form,
		// e.g. "-wc bank=10 river=5".
		o = OptionBuilder.withArgName("word1=count1 [wordn=countn]").hasArgs().withValueSeparator(' ').create("wc");
		o.setDescription("pair(s) of a word and its number of occurences");
		o.setRequired(true);
		os.addOption(o);

		o = new Option("o", true,
				"output file; if not set, default file name is used (word1[-wordn].xml) ");
		o.setRequired(false);
		o.setArgName("outputfile");
		os.addOption(o);

		hm.put("pws", os);

		// ENR
		os = new Options();
		o = new Option("i", true, "input file");
		o.setRequired(true);
		o.setArgName("inputfile");
		os.addOption(o);
		o = new Option("o", true, "output file; if not set, default file name is used (inputfile_enr.xml)");
		o.setRequired(false);
		o.setArgName("outputfile");
		os.addOption(o);

		// A second required group, local to enr, makes -takipi and -simple mutually exclusive with
		// one of them mandatory.
		bins = new OptionGroup();
		bins.addOption(new Option("takipi", "enrich wsd corpus with segmentation, base forms and POSs, needs TAKIPI"));
		bins.addOption(new Option("simple", "enrich wsd corpus with the simple segmentation and stemming"));
		bins.setRequired(true);
		os.addOptionGroup(bins);
		hm.put("enr", os);


		// SPL
		os = new Options();
		// The sizes are read as integers in the spl branch, e.g. "-ss 100 50" asks for parts of
		// 100 and 50 examples.
		o = OptionBuilder.withArgName("size1 [sizen]").hasArgs().withValueSeparator(' ').create("ss");
		o.setDescription("list of the sizes (number of examples) of corporas; the sum must be smaller than the number of contexts in the corpus; only corpora in 'enriched' (noXML) could be split");
		o.setRequired(true);
		os.addOption(o);

		o = new Option("i", true, "corpus to split");
		o.setRequired(true);
		o.setArgName("inputfile");
		os.addOption(o);

		o = new Option("p", true, "common prefix for splitted corpora filenames; if not set, inputfile is used");
		o.setRequired(false);
		o.setArgName("prefix");
		os.addOption(o);
		hm.put("spl", os);


		// XSD
		os = new Options();
		o = new Option("o", true,
				"output file postfix, it will be prefixed with 'desc_' and '_meta' for schema for an experiment's description and meta description respectively; if not set, schemas are printed on the screen.");
		o.setRequired(false);
		o.setArgName("outputfile");
		os.addOption(o);
		hm.put("xsd", os);


		// GENERATE META DESCRIPTION
		os = new Options();
		o = new Option("i", true, "input file with a meta description of the experiment");
		o.setRequired(true);
		o.setArgName("inputfile");
		os.addOption(o);

		o = new Option("o", true,
				"output file where description of the experiment should be saved, if not set, default name is used (inputfile_desc.xml)");
		o.setRequired(false);
		o.setArgName("outputfile");
		os.addOption(o);
		hm.put("gmd", os);


		// carry out an experiment
		os = new Options();
		o = new Option("i", true, "input file is an xml description of the experiment");
		o.setRequired(true);
		o.setArgName("inputfile");
		os.addOption(o);
		o = new Option("o", true,
				"output file for xml results");
		o.setRequired(false);
		o.setArgName("outputfile");
		os.addOption(o);
		// Plain flags without values; the coe branch only tests whether they are present.
		o = new Option("db", false, "save to the database");
		o.setRequired(false);
		os.addOption(o);
		o = new Option("sm", false, "save built wsd methods as well; if a method is evaluated with CV, then the saved model is the new one built on ALL examples");
		o.setRequired(false);
		os.addOption(o);

		hm.put("coe", os);

		// classify using a WSD method
		os = new Options();
		o = new Option("m", true, "file with a WSD method to load");
		o.setRequired(true);
		o.setArgName("WSDmethod");
		os.addOption(o);
		o = new Option("c", true, "file with a corpus to be classified");
		o.setRequired(true);
		o.setArgName("corpus");
		os.addOption(o);
		o = new Option("o", true, "output file for the classified corpus; if empty, inputfile is overwritten");
		o.setRequired(false);
		o.setArgName("filename");
		os.addOption(o);
		hm.put("clu", os);
		// With no arguments at all, help is printed and the program exits with status 0.
		if(args.length<1){
			usages();
			System.exit(0);
		}
		// Only the first token is parsed against opt, because opt knows nothing of the per-command
		// options; an unknown first token fails here, and the reason is printed with the help.
		String[] command = new String[1];
		command[0] = args[0];

		CommandLine cl = null;
		BasicParser parser = new BasicParser();
		try {
			cl = parser.parse(opt, command);
		} catch (Exception e) {
			System.out.println("Parsing failed.  Reason: " + e.getMessage() + "\n");
			usages();
			System.exit(0);
		}
		// The command is the single option the first parse recognised, and its short name is the
		// key into hm.
		command[0] = cl.getOptions()[0].getOpt();
		// Drops the command token, e.g. "-enr -i c.xml -simple" leaves {"-i", "c.xml", "-simple"}
		// for the command parser.
		String[] comargs = new String[args.length - 1];
		for (int i = 1; i < args.length; i++)
			comargs[i - 1] = args[i];

		try {
			// This parse enforces the command's required options; a ParseException reaches the
			// catch below, which prints the reason and the help.
			CommandLine clargs = parser.parse(hm.get(command[0]), comargs);

			// PSEUDOWORDS######
			if (cl.hasOption("pws")) {
				Vector<String> ws = new Vector<String>();
				Vector<Integer> cs = new Vector<Integer>();
				
				// Each value is split at its first '=', so it must contain one, and the part after
				// it must parse as an int.
				for (String pair : clargs.getOptionValues("wc")) {
					String word = pair.substring(0, pair.indexOf('='));
					int count = Integer.parseInt(pair.substring(pair.indexOf('=') + 1));
					ws.add(word);
					cs.add(count);
				}
				int[] counts = new int[cs.size()];

				// The default file name joins the words with no separator, e.g. bank=10 river=5
				// gives "bankriver.xml".
				StringBuffer pseudoword = new StringBuffer();
				for (int i = 0; i < cs.size(); i++) {
					counts[i] = cs.get(i);
					pseudoword.append(ws.get(i));
				}
				pseudoword.append(".xml");
				String filename = clargs.getOptionValue("o", pseudoword.toString());
				String pwcorp = Pseudowords.getPseudowordsCorpus(ws.toArray(new String[0]), counts);
				Utils.saveInFile(pwcorp, filename);

				System.exit(0);
			}

			// ENRICH######
			if (cl.hasOption("enr")) {

				String inputfile = clargs.getOptionValue("i");
				// Without -o, the input name gets the "_enr.xml" suffix, e.g. c.xml becomes
				// c.xml_enr.xml.
				String outputfile = inputfile + "_enr.xml";

				if (clargs.hasOption("o"))
					outputfile = clargs.getOptionValue("o");

				KnowledgeSource ks;
				// The enr group guarantees that exactly one of -takipi and -simple is present, so
				// the else branch means -simple.
				if (clargs.hasOption("takipi"))
					ks = new TAKIPIManager();
				else
					ks = new SimpleTokenizerManager();

				ks.enrichAndSave(inputfile, outputfile);
				System.exit(0);
			}

			// SPLIT CORPUS
			if (cl.hasOption("spl")) {
				// getOptionValues is called once per element; the array length equals the number
				// of sizes given.
				int[] split = new int[clargs.getOptionValues("ss").length];
				for(int i=0;i<split.length;i++) split[i]=Integer.parseInt(clargs.getOptionValues("ss")[i]);
				 
				String inputfile = clargs.getOptionValue("i");
				WSDCorpus toSplit = WSDCorpus.loadTXT(inputfile);

				// Parts are saved as prefix_0.wsdc, prefix_1.wsdc and so on, where the prefix is
				// -p if given and otherwise the input path.
				Vector<WSDCorpus> parts = toSplit.exactlySplit(split);

				if (clargs.hasOption("p"))
					inputfile = clargs.getOptionValue("p");

				for (int i = 0; i < parts.size(); i++)
					WSDCorpus.saveTXT(parts.get(i), inputfile + "_" + i + ".wsdc");

				System.exit(0);
			}

			// SCHEMAS#######
			if (cl.hasOption("xsd")) {
				// With "-o s.xsd" three files are written: desc_s.xsd, meta_s.xsd and
				// meta_db_s.xsd.
				if (clargs.hasOption("o")) {
					String outputfile = clargs.getOptionValue("o");
					Utils.saveInFile(XML.getDescXSD(), "desc_" + outputfile);
					Utils.saveInFile(XML.getMetaDescXSD(), "meta_" + outputfile);
					Utils.saveInFile(XML.getMetaDBDescXSD(), "meta_db_" + outputfile);
				} else
					System.out.println("EXPERIMENT'S DESCRIPTION\n\n" + XML.getDescXSD()
							+ "\nMETA DESCRIPTION FROM PARAMETERS\n\n" + XML.getMetaDescXSD()
							+ "\n\nMETA DESCRIPTION FROM DB\n" + XML.getMetaDBDescXSD());

				System.exit(0);
			}

			// GENERATE META
			if (cl.hasOption("gmd")) {
				String inputfile = clargs.getOptionValue("i");
				String outputfile = inputfile + "_desc.xml";

				if (clargs.hasOption("o"))
					outputfile = clargs.getOptionValue("o");

				// The input may follow either of two meta-description schemas, so both are tried
				// independently; an error is printed only when both attempts throw, and nothing is
				// written if a validation simply returns false.
				boolean wyj1 = false, wyj2 = false;
				String error1 = "", error2 = "";

				try {
					if (XML.validateXSD(XML.getMetaDescXSD(), inputfile)) {
						String outputXml = ExperimentDescription.getXMLFromMetaDescription(inputfile);
						Utils.saveInFile(outputXml, outputfile);
					}
				} catch (Exception e) {
					wyj1 = true;
					error1 = e.getMessage();
				}

				// If the input passes both schemas, this second result overwrites the file written
				// by the first attempt.
				try {
					if (XML.validateXSD(XML.getMetaDBDescXSD(), inputfile)) {
						String outputXml = ExperimentDescription.getNewExperimentDBDescritpionFromXMLFile(inputfile);
						Utils.saveInFile(outputXml, outputfile);
					}
				} catch (Exception e) {
					wyj2 = true;
					error2 = e.getMessage();
				}

				if (wyj1 && wyj2)
					System.out.println(error1 + "\n\nOR\n\n" + error2);
				System.exit(0);
			}

			// COE - carry out an experiment
			if (cl.hasOption("coe")) {
				String inputfile = clargs.getOptionValue("i");
				// Default results file is the input name plus "_res.xml".
				String outputfile = inputfile + "_res.xml";

				if (clargs.hasOption("o"))
					outputfile = clargs.getOptionValue("o");
				try {
					// Validation runs before the experiment is built; any failure, including a
					// validation error, is printed, and the program still exits with status 0.
					if (XML.validateXSD(XML.getDescXSD(), inputfile)) {
						WSDExperiment wsde = new WSDExperiment(inputfile);
						// Both flags must be set before conduct, which runs the experiment and
						// returns its XML results.
						wsde.writeToDB(clargs.hasOption("db"));
						wsde.saveModels = clargs.hasOption("sm");
						String outputXml = wsde.conduct();
						Utils.saveInFile(outputXml, outputfile);
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}

				System.exit(0);
			}

			// CLU - classify using a built WSD method
			if (cl.hasOption("clu")) {
				String inputfile = clargs.getOptionValue("c");
				// Without -o, the classified corpus overwrites the input corpus file.
				String outputfile = inputfile;

				if (clargs.hasOption("o"))
					outputfile = clargs.getOptionValue("o");

				String model = clargs.getOptionValue("m");
				WSDModel wsdm = WSDModel.loadModel(model);

				WSDCorpus corp = WSDCorpus.loadTXT(inputfile);
				// classify with save set to true writes the corpus to corpusName, so corpusName is
				// pointed at the output path first.
				corp.corpusName = outputfile;

				// A fresh EvaluationResult collects the predictions; classify also prints the
				// overall and detailed results.
				wsdm.classify(corp, new EvaluationResult(), true);

				System.exit(0);
			}

			// USAGE
			usages();

		} catch (ParseException e) {
			System.out.println("Parsing failed.  Reason: " + e.getMessage() + "\n");
			usages();
		}

		// Reached after a parse failure or when no branch matched; every path ends with exit
		// status 0.
		System.exit(0);
	}

	// HELP
	public static void usages() {
		// For each command, prints its top-level description and then a synopsis of the form "java
		// -jar galtator.jar -key" followed by its options.
		HelpFormatter formatter = new HelpFormatter();
		for (String key : hm.keySet()) {
			System.out.println("\n" + opt.getOption(key).getDescription() + "\n");
			formatter.printHelp("java -jar galtator.jar -" + key, hm.get(key), true);
			System.out.println();
		}
	}

}

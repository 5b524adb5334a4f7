/*
 * Checks delimited text input against a survey definition and gathers the problems into a report.
 * inspect reads one row at a time and maps columns to fields through the mapping's bindings. It
 * reads help-feature bindings first, then selector bindings, then the field-set bindings of the
 * data group that the selectors pick. The resulting field groups go to a DataInspector for
 * help-feature, record and report checks. Problems from that inspector, from unit-ID verification
 * through the optional controller, and from structural errors thrown as CsvInspectorException all
 * become CsvInspectionProblem entries. Their line and column come from the CsvContext attached to
 * each field. In multiple-report mode a change of unit ID between rows closes one declaration and
 * opens the next.
 */
package de.quasavik.core.csvinspector;

import com.mindprod.csv.CSVReader;

import de.quasavik.core.connect.util.Contract;
import de.quasavik.core.inspector.UnitIDVerifierResult;
import de.quasavik.core.map.Binding;
import de.quasavik.core.map.FieldBinding;
import de.quasavik.core.map.FieldGroupBinding;
import de.quasavik.core.map.FieldSetBinding;
import de.quasavik.core.map.Mapping;
import de.quasavik.core.map.MappingBuilder;
import de.quasavik.core.map.model.BindingHelper;
import de.quasavik.core.map.model.HelpFeatureBinding;
import de.quasavik.core.map.model.SelectorBinding;
import de.statspez.sdf.generator.inspector.DataInspectionProblem;
import de.statspez.sdf.generator.inspector.DataInspector;
import de.statspez.sdf.generator.inspector.Field;
import de.statspez.sdf.generator.inspector.FieldGroupImpl;
import de.statspez.sdf.generator.inspector.FieldImpl;
import de.statspez.sdf.generator.inspector.Report;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.util.SDFUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

/**
 * Diese Klasse wird benutzt, um Prüfungen an komma-separierten Dateien
 * durchzuführen. Bei der Instanziierung muss das zu verwendende Trennzeichen
 * für Dezimalstellen und Tausenderschritte angegeben werden.
 * 
 * Wird bei der Instanziierung kein Mapping angegeben, wird ein generisches
 * Mapping aus der Erhebungsbeschreibung erzeugt.
 */
public class CsvInspector {

    /**
     * Id of the unit-ID help feature, used both to find its binding in the mapping and to look up
     * its value among the read help features.
     */
    private final static String UNIT_ID_FEATURE_NAME = SDFUtil.UNITID_VARIABLE_NAME;
    /**
     * Shared by two cases: a verifier result that reports a bad ID, and a unit-ID field or value
     * that is missing.
     */
    private final static String INVALID_UNIT_ID_ERROR_TEXT = "Die Identifizierung der BerichtseinheitsID ist nicht möglich (falsche oder fehlende BerichtseinheitsID). Bitte übermitteln Sie die Meldung erneut unter Angabe der ID, die Ihnen das zuständige Statistische Amt mitgeteilt hat.";

    /**
     * Used to build the generic mapping when none is given, and to create a fresh DataInspector on
     * every inspect call.
     */
    private final MetaErhebungsbeschreibung surveyDefinition;

    /**
     * Never null after construction: either the given mapping or one built from the survey
     * definition.
     */
    private final Mapping mapping;

    /**
     * Separator and quote configure the CSVReader; the quote is also used to strip enclosing
     * quotes from values the reader leaves quoted.
     */
    private final char separator;
    /**
     * Kept as a one-character String so startsWith and endsWith can test it directly; charAt(0)
     * gives the char back for the reader.
     */
    private final String csvQuote;
    /**
     * Decimal mark and thousands separator are not used for parsing here; they are passed to every
     * new Report.
     */
    private final char decimalMark;
    private final char thousandsSeparator;

    /**
     * When true, every row's unit-ID column is read and a change of its value starts a new
     * declaration.
     */
    private final boolean unitIdBasedMultipleReportFormat;
    /**
     * Set only in multiple-report mode, where the constructor checks that it has a position; null
     * otherwise.
     */
    private final HelpFeatureBinding unitIdFieldBinding;

    /**
     * Optional; while null, inspect uses its defaults: data inspection on, without-rejection on,
     * unit-ID verification off.
     */
    private CsvInspectionController inspectionController = null;


    /**
     * Delegates with no mapping and multiple-report mode off, so the mapping is generated from the
     * survey definition.
     */
    public CsvInspector(final char separator, final char quote, final char decimalMark, final char thousandsSeparator,
            final MetaErhebungsbeschreibung surveyDefinition) {
        this(separator, quote, decimalMark, thousandsSeparator, surveyDefinition, null, false);
    }

    public CsvInspector(final char separator, final char quote, final char decimalMark, final char thousandsSeparator,
            final MetaErhebungsbeschreibung surveyDefinition, final boolean unitIdBasedMultipleReportFormat) {
        this(separator, quote, decimalMark, thousandsSeparator, surveyDefinition, null, unitIdBasedMultipleReportFormat);
    }

    public CsvInspector(final char separator, final char quote, final char decimalMark, final char thousandsSeparator,
            final MetaErhebungsbeschreibung surveyDefinition, final Mapping mapping) {
        this(separator, quote, decimalMark, thousandsSeparator, surveyDefinition, mapping, false);
    }

    /**
     * All other constructors end here; the mapping is settled before the multiple-report checks,
     * because those checks inspect the mapping in use.
     */
    public CsvInspector(final char separator, final char quote, final char decimalMark, final char thousandsSeparator,
            final MetaErhebungsbeschreibung surveyDefinition, final Mapping mapping, final boolean unitIdBasedMultipleReportFormat) {
        Contract.verify(surveyDefinition != null, "Die Erhebungsbeschreibung muss angegeben werden.");
        this.separator = separator;
        this.csvQuote = String.valueOf(quote);
        this.decimalMark = decimalMark;
        this.thousandsSeparator = thousandsSeparator;
        this.surveyDefinition = surveyDefinition;
        if (mapping != null) {
            this.mapping = mapping;
        } else {
            this.mapping = new MappingBuilder().build(surveyDefinition);
        }
        // Multiple-report mode reads the unit ID from every row, so the help-feature configuration
        // must be per record and the unit-ID binding must map to a real column.
        if (unitIdBasedMultipleReportFormat) {
            Contract.verify(this.mapping.getHelpFeatureConfig().isEachRecord(),
                            "Mehrfachmeldung ist für die gegebene Hilfsmerkmalkonfiguration nicht möglich.");

            Binding binding = BindingHelper.getBindingById(this.mapping, UNIT_ID_FEATURE_NAME);
            Contract.verify(binding != null, "Kein " + UNIT_ID_FEATURE_NAME + " Binding vorhanden.");
            Contract.verify(binding instanceof HelpFeatureBinding, "Kein " + UNIT_ID_FEATURE_NAME + " HelpFeatureBinding vorhanden.");
            this.unitIdFieldBinding = (HelpFeatureBinding) binding;
            // A binding without a position would make readFieldValue return its default value
            // instead of a column, so unit-ID changes could never be seen.
            Contract.verify(this.unitIdFieldBinding.getPosition() != null, "Keine Position im " + UNIT_ID_FEATURE_NAME + " Binding vorhanden.");
        } else {
            this.unitIdFieldBinding = null;
        }
        this.unitIdBasedMultipleReportFormat = unitIdBasedMultipleReportFormat;
    }

    /**
     * Registriert einen Überwacher für den Prüfvorgang.
     * 
     * @param inspectionController
     *            Der Überwacher für den Prüfvorgang.
     */
    public void setInspectionController(CsvInspectionController inspectionController) {
        // The controller is read once at the start of each inspect call for its flags, and again
        // during the run to verify unit IDs.
        this.inspectionController = inspectionController;
    }

    /**
     * Untersucht die gegebenen Daten und erstellt einen Meldungsbericht mit den
     * gefundenen Fehlern.
     * 
     * @param reader
     *            Der {@link Reader}, mit dem die Daten gelesen werden.
     * @return Ein Meldungsbericht mit den gefundenen Problemen.
     * @throws IOException
     *             Wenn ein Lesefehler auftritt.
     */
    public CsvInspectionReport inspect(Reader reader) throws IOException {
        // A new reader wraps the given Reader on each call; no reading state is kept between
        // calls.
        CSVReader csvReader = new CSVReader(reader, separator, csvQuote.charAt(0), true, false, true);
        CsvInspectionReporter ir = new CsvInspectionReporter();
        // A fresh DataInspector per call keeps checks from earlier inspections out of this report.
        DataInspector di = new DataInspector(surveyDefinition);
        // These defaults apply when no controller is set; unit-ID verification can only be
        // switched on by a controller, so the controller is never null where it is used later.
        boolean dataInspectionActive = true;
        boolean dataInspectionWithoutReportRejection = true;
        boolean unitIdVerificationActive = false;
        if (inspectionController != null) {
            dataInspectionActive = inspectionController.dataInspectionIsActive();
            dataInspectionWithoutReportRejection = inspectionController.dataInspectionWithoutReportRejection();
            unitIdVerificationActive = inspectionController.unitIdVerificationIsActive();
        }
        ir.setDataInspectionActive(dataInspectionActive);
        ir.setDataInspectionWithoutReportRejection(dataInspectionWithoutReportRejection);
        ir.setUnitIdVerificationActive(unitIdVerificationActive);
        try {
            try {
                // currentLine is the 1-based count of rows returned by the reader, and it is the
                // line recorded in every CsvContext.
                String[] currentFields = getAllFieldsInLineOrNull(csvReader);
                int currentLine = 1;
                // Empty input, or a first row without fields, is a structural error; the exception
                // is caught below and becomes a single FATAL problem with no declaration, record
                // or position.
                if (currentFields == null || currentFields.length == 0) {
                    throw new CsvInspectorException("Die CSV-Datei enthält keine Daten.", -1, -1, null, -1, -1);
                }
                // Collects the records of the current declaration; a new Report replaces it on
                // each unit-ID change.
                Report report = new Report(this.decimalMark, this.thousandsSeparator);
                String previousUnitId = null;
                FieldGroupImpl helpFeatures = null;
                // True whenever the help features must be read again from the current row: on the
                // first row and after each unit-ID change.
                boolean checkHelpFeatures = true;
                // The first declaration is opened before any row is processed, so declaration
                // numbers are valid from the first problem on.
                ir.nextDeclaration();
                // The loop ends at end of input (null) or at the first row that has no fields.
                while (currentFields != null && currentFields.length > 0) {
                    // Help features are examined only on the first row, except in multiple-report
                    // mode, where every row is checked for a unit-ID change.
                    if (currentLine == 1 || this.unitIdBasedMultipleReportFormat) {
                        // Falls Mehrfachmeldung aktiviert ist, so untersuche, ob
                        // eine Berichtsgrenze überschritten wurde
                        // und führe ggf. den Report-Check durch.
                        if (this.unitIdBasedMultipleReportFormat) {
                            // A throwaway group is passed because only the string is needed here;
                            // the unit ID is added to the real help-feature group further down.
                            String unitId = readFieldValue(this.unitIdFieldBinding, new FieldGroupImpl(null, null), currentFields, currentLine, ir.getDeclarationNo(), -1);
                            if (unitId != null) {
                                unitId = unitId.trim();
                            }
                            // A missing or blank unit ID on any row aborts the whole inspection
                            // through the exception handler below.
                            if (unitId == null || unitId.length() == 0) {
                                throw new CsvInspectorException("Die BerichtseinheitsID darf nicht leer sein.", ir.getDeclarationNo(), -1, UNIT_ID_FEATURE_NAME,
                                                                currentLine, this.unitIdFieldBinding.getPosition().intValue());
                            }
                            // previousUnitId was set on row 1 in the else branch, so it is not
                            // null here. Example: IDs A, A, B on rows 1 to 3; row 3 runs the
                            // report check over rows 1 and 2, then opens a declaration and a
                            // Report for B.
                            if (currentLine > 1) {
                                boolean unitIdChanged = (!previousUnitId.equals(unitId));
                                if (unitIdChanged) {
                                    previousUnitId = unitId;
                                    checkHelpFeatures = true;
                                    if (dataInspectionActive) {
                                        // The closing check runs before nextDeclaration, so its
                                        // problems are filed under the declaration that is ending.
                                        DataInspectionProblem[] rProblems = di.checkReport(report);
                                        if (rProblems != null) {
                                            for (DataInspectionProblem problem : rProblems) {
                                                int line;
                                                int column;
                                                if (problem.getContext() != null) {
                                                    CsvContext csvContext = (CsvContext) problem.getContext();
                                                    line = csvContext.line;
                                                    column = csvContext.column;
                                                } else {
                                                    line = -1;
                                                    column = -1;
                                                }
                                                ir.addProblem(new CsvInspectionProblem(getProblemClass(problem.getType()),
                                                                                       getProblemType(problem.getType()), problem.getMessage(),
                                                                                       problem.getCondition(), ir.getDeclarationNo(), -1,
                                                                                       problem.getVariable(), line, column));
                                            }
                                        }
                                    }
                                    ir.nextDeclaration();
                                    report = new Report(this.decimalMark, this.thousandsSeparator);
                                }
                            } else {
                                previousUnitId = unitId;
                            }
                        }
                        // Runs once per declaration; the resulting helpFeatures group is passed to
                        // every record check until the next unit-ID change.
                        if (checkHelpFeatures) {
                            helpFeatures = new FieldGroupImpl(null, null);
                            Iterator bindings = this.mapping.getBindings();
                            while (bindings.hasNext()) {
                                Binding b = (Binding) bindings.next();
                                if (b instanceof HelpFeatureBinding) {
                                    HelpFeatureBinding hfb = (HelpFeatureBinding) b;
                                    // With default-value configuration no column is read; the
                                    // context (-1, -1) gives problems about these fields no
                                    // position.
                                    if (this.mapping.getHelpFeatureConfig().isDefaultValue()) {
                                        // DefaultValue des Bindings übernehmen;
                                        // keine Position
                                        helpFeatures.addField(new FieldImpl(hfb.getId(), hfb.getDefaultValue(), new CsvContext(-1, -1)));
                                    } else {
                                        // Reads the column into helpFeatures; a row too short for
                                        // the binding's position throws and ends the inspection.
                                        readFieldValue(hfb, helpFeatures, currentFields, currentLine, ir.getDeclarationNo(), -1);
                                    }
                                }
                            }
                            if (unitIdVerificationActive) {
                                Field unitIdField = helpFeatures.getField(UNIT_ID_FEATURE_NAME);
                                if (unitIdField != null && unitIdField.getValue() != null) {
                                    // Reaching this line requires verification to be on, which
                                    // only a set controller can enable.
                                    UnitIDVerifierResult unitIdVerifierResult = this.inspectionController.verifyUnitId(unitIdField.getValue());
                                    if (unitIdVerifierResult == null) {
                                        throw new IllegalStateException("UnitIDVerifierResult ist null.");
                                    }
                                    // Bad ID gives ERROR. Bad collector stores the correction for
                                    // this declaration and gives WARN. Unchecked gives nothing.
                                    // Any other status throws IllegalStateException, which is not
                                    // caught here and leaves inspect.
                                    if (!unitIdVerifierResult.isUnitIdAvailableAndCollectorOk()) {
                                        if (unitIdVerifierResult.isBadUnitId()) {
                                            int line;
                                            int column;
                                            if (unitIdField.getContext() != null) {
                                                CsvContext csvContext = (CsvContext) unitIdField.getContext();
                                                line = csvContext.line;
                                                column = csvContext.column;
                                            } else {
                                                line = -1;
                                                column = -1;
                                            }
                                            ir.addProblem(new CsvInspectionProblem(CsvInspectionProblem.ProblemClass.ERROR,
                                                                                   CsvInspectionProblem.ProblemType.INVALID_UNIT_ID,
                                                                                   INVALID_UNIT_ID_ERROR_TEXT, null,
                                                                                   ir.getDeclarationNo(), -1, UNIT_ID_FEATURE_NAME, line, column));
                                        } else if (unitIdVerifierResult.isUnitIdAvailableAndBadCollector()) {
                                            final String collectorCorrection = unitIdVerifierResult.getCollectorCorrection();
                                            // The correction is tied to the current declaration
                                            // number, so in multiple-report mode each declaration
                                            // can carry its own correction.
                                            ir.setCollectorCorrection(ir.getDeclarationNo(), collectorCorrection);
                                            int line;
                                            int column;
                                            if (unitIdField.getContext() != null) {
                                                CsvContext csvContext = (CsvContext) unitIdField.getContext();
                                                line = csvContext.line;
                                                column = csvContext.column;
                                            } else {
                                                line = -1;
                                                column = -1;
                                            }
                                            ir.addProblem(new CsvInspectionProblem(CsvInspectionProblem.ProblemClass.WARN,
                                                                                   CsvInspectionProblem.ProblemType.COLLECTOR_CORRECTION,
                                                                                   "Der Berichtsempfänger wird maschinell korrigiert.", null,
                                                                                   ir.getDeclarationNo(), -1, UNIT_ID_FEATURE_NAME, line, column));
                                        } else if (!unitIdVerifierResult.isUnitIdUnchecked()) {
                                            throw new IllegalStateException("Ungueltiger UnitIDVerifierResult-Status: "
                                                                            + unitIdVerifierResult.getResultStatus() + ".");
                                        }
                                    }
                                } else {
                                    // A unit-ID field or value that is absent is reported like a
                                    // bad ID; a position is given only if the field exists.
                                    int line;
                                    int column;
                                    if (unitIdField != null && unitIdField.getContext() != null) {
                                        CsvContext csvContext = (CsvContext) unitIdField.getContext();
                                        line = csvContext.line;
                                        column = csvContext.column;
                                    } else {
                                        line = -1;
                                        column = -1;
                                    }
                                    ir.addProblem(new CsvInspectionProblem(CsvInspectionProblem.ProblemClass.ERROR,
                                                                           CsvInspectionProblem.ProblemType.INVALID_UNIT_ID,
                                                                           INVALID_UNIT_ID_ERROR_TEXT, null,
                                                                           ir.getDeclarationNo(), -1, UNIT_ID_FEATURE_NAME, line, column));
                                }
                            }

                            if (dataInspectionActive) {
                                // Help features are checked against the current Report, after any
                                // unit-ID problems have been added.
                                DataInspectionProblem[] hfProblems = di.checkHelpFeatures(report, helpFeatures);
                                if (hfProblems != null) {
                                    for (DataInspectionProblem problem : hfProblems) {
                                        int line;
                                        int column;
                                        if (problem.getContext() != null) {
                                            CsvContext csvContext = (CsvContext) problem.getContext();
                                            line = csvContext.line;
                                            column = csvContext.column;
                                        } else {
                                            line = -1;
                                            column = -1;
                                        }
                                        ir.addProblem(new CsvInspectionProblem(getProblemClass(problem.getType()),
                                                                               getProblemType(problem.getType()), problem.getMessage(),
                                                                               problem.getCondition(), ir.getDeclarationNo(), -1,
                                                                               problem.getVariable(), line, column));
                                    }
                                }
                            }

                            // Cleared so later rows of the same declaration reuse the help
                            // features instead of reading them again.
                            checkHelpFeatures = false;
                        }
                    }
                    // With help features in a separate row, row 1 holds only help features and is
                    // not a record; otherwise every row, row 1 included, is a record.
                    if (currentLine > 1 || !this.mapping.getHelpFeatureConfig().isSeparateRow()) {
                        // The record counter advances before any field is read, so problems and
                        // exceptions for this row carry its record number.
                        ir.nextRecord();
                        // Column -1 marks the record as a whole; record-level problems point at
                        // the row but not at a column.
                        FieldGroupImpl record = new FieldGroupImpl(null, new CsvContext(currentLine, -1));
                        // Selector fields are read first because findDataGroup uses them to decide
                        // which data group, and so which field set, applies to the row.
                        Iterator bindings = this.mapping.getBindings();
                        while (bindings.hasNext()) {
                            Binding b = (Binding) bindings.next();
                            if (b instanceof SelectorBinding) {
                                SelectorBinding sb = (SelectorBinding) b;
                                readFieldValue(sb, record, currentFields, currentLine, ir.getDeclarationNo(), ir.getRecordNo());
                            }
                        }
                        // A null result means the selectors match no data group, and only the
                        // selector fields end up in the record.
                        MetaSDFAusgabegruppe dataGroup = di.findDataGroup(report, record);
                        if (dataGroup != null) {
                            FieldSetBinding fsb = this.mapping.getFieldSetBindingWithName(dataGroup.getName());
                            bindings = fsb.getBindings();
                            while (bindings.hasNext()) {
                                Binding fieldBinding = (Binding) bindings.next();
                                // Bindings of any other kind in the field set are skipped.
                                if (fieldBinding instanceof FieldBinding) {
                                    FieldBinding fb = (FieldBinding) fieldBinding;
                                    readFieldValue(fb, record, currentFields, currentLine, ir.getDeclarationNo(), ir.getRecordNo());
                                } else if (fieldBinding instanceof FieldGroupBinding) {
                                    FieldGroupBinding fgb = (FieldGroupBinding) fieldBinding;
                                    // Repeated groups are read by the overload that ignores the
                                    // returned column range, since nothing at record level follows
                                    // them.
                                    readFieldGroup(fgb, record, currentFields, currentLine, ir.getDeclarationNo(), ir.getRecordNo());
                                }
                            }
                        }
                        // With data inspection on, an unmatched record is left to checkRecord;
                        // only with inspection off does this code itself report the record as
                        // FATAL INVALID_RECORD.
                        if (dataInspectionActive) {
                            DataInspectionProblem[] rProblems = di.checkRecord(report, record, helpFeatures);
                            if (rProblems != null) {
                                for (DataInspectionProblem problem : rProblems) {
                                    int line;
                                    int column;
                                    if (problem.getContext() != null) {
                                        CsvContext csvContext = (CsvContext) problem.getContext();
                                        line = csvContext.line;
                                        column = csvContext.column;
                                    } else {
                                        line = -1;
                                        column = -1;
                                    }
                                    ir.addProblem(new CsvInspectionProblem(getProblemClass(problem.getType()),
                                                                           getProblemType(problem.getType()), problem.getMessage(),
                                                                           problem.getCondition(), ir.getDeclarationNo(), ir.getRecordNo(),
                                                                           problem.getVariable(), line, column));
                                }
                            }
                        } else if (dataGroup == null) {
                            int line;
                            int column;
                            if (record.getContext() != null) {
                                CsvContext csvContext = (CsvContext) record.getContext();
                                line = csvContext.line;
                                column = csvContext.column;
                            } else {
                                line = -1;
                                column = -1;
                            }
                            ir.addProblem(new CsvInspectionProblem(CsvInspectionProblem.ProblemClass.FATAL,
                                                                   CsvInspectionProblem.ProblemType.INVALID_RECORD,
                                                                   "Der Satz muss einer der definierten Satzarten entsprechen.", null,
                                                                   ir.getDeclarationNo(), ir.getRecordNo(), null, line, column));
                        }
                    }
                    // Reading the next row at the end of the loop body lets the loop condition
                    // spot end of input before currentLine is used again.
                    currentFields = getAllFieldsInLineOrNull(csvReader);
                    currentLine++;
                }
                // The last declaration is never closed by a unit-ID change, so its report check
                // runs here after the loop.
                if (dataInspectionActive) {
                    DataInspectionProblem[] rProblems = di.checkReport(report);
                    if (rProblems != null) {
                        for (DataInspectionProblem problem : rProblems) {
                            int line;
                            int column;
                            if (problem.getContext() != null) {
                                CsvContext csvContext = (CsvContext) problem.getContext();
                                line = csvContext.line;
                                column = csvContext.column;
                            } else {
                                line = -1;
                                column = -1;
                            }
                            ir.addProblem(new CsvInspectionProblem(getProblemClass(problem.getType()),
                                                                   getProblemType(problem.getType()), problem.getMessage(),
                                                                   problem.getCondition(), ir.getDeclarationNo(), -1,
                                                                   problem.getVariable(), line, column));
                        }
                    }
                } else {
                    // With inspection off, the only whole-file check left is for records; a record
                    // number of 0 is taken to mean that no record was read.
                    if (ir.getRecordNo() == 0) {
                        ir.addProblem(new CsvInspectionProblem(CsvInspectionProblem.ProblemClass.FATAL,
                                                               CsvInspectionProblem.ProblemType.NO_RECORDS,
                                                               "Es muss mindestens 1 Datensatz geliefert werden.", null,
                                                               ir.getDeclarationNo(), -1, null, -1, -1));
                    }
                }

            } catch (CsvInspectorException e) {
                ir.addProblem(new CsvInspectionProblem(CsvInspectionProblem.ProblemClass.FATAL,
                                                       null, e.getMessage(), null, e.declno, e.recno,
                                                       e.varname, e.line, e.column));
            }
        } catch (FatalException fe) {
            // ignore
        }

        return ir.getReport();
    }

    /**
     * Offset 0 treats the binding's position as an absolute column.
     */
    private String readFieldValue(final FieldBinding binding, FieldGroupImpl fieldGroup,
            final String[] currentFields, final int currentLine, final int currentDeclaration,
            final int currentRecord) {
        return readFieldValue(binding, 0, fieldGroup, currentFields, currentLine, currentDeclaration, currentRecord);
    }

    /**
     * Positions are 1-based and shifted by offset. Example: position 3 with offset 4 reads column
     * 7, which is currentFields[6]; a row with fewer than 7 fields throws. The value is always
     * added to fieldGroup and also returned.
     */
    private String readFieldValue(final FieldBinding binding, final int offset, FieldGroupImpl fieldGroup,
            final String[] currentFields, final int currentLine, final int currentDeclaration,
            final int currentRecord) {
        String value;
        int position;
        if (binding.getPosition() != null) {
            position = offset + binding.getPosition().intValue();
            // A missing column is a structural error, not an empty value, and it aborts the
            // inspection.
            if (currentFields.length <= position - 1) {
                throw new CsvInspectorException("Fehler beim Zugriff auf das Feld.", currentDeclaration,
                                                currentRecord, binding.getId(), currentLine, position);
            }
            value = currentFields[position - 1];
            if (value != null) {
                // A value that starts with the quote is stripped, so a quoted empty value stays an
                // empty string. Only an unquoted empty value falls back to the binding's default,
                // and null is kept as null.
                if (value.startsWith(this.csvQuote)) {
                    value = removeEnclosingQuotes(value);
                } else if (value.length() == 0) {
                    value = binding.getDefaultValue();
                }
            }
        } else {
            // Kein CSV-Feld, also Default-Wert nehmen
            position = -1;
            value = binding.getDefaultValue();
        }

        // The line is recorded only when there is a column, so default values carry the context
        // (-1, -1).
        fieldGroup.addField(new FieldImpl(binding.getId(), value,
                                          new CsvContext(position < 0 ? -1 : currentLine, position)));
        return value;
    }

    /**
     * The column range from the full overload is not needed at record level and is dropped.
     */
    private void readFieldGroup(final FieldGroupBinding fgb, FieldGroupImpl parentFieldGroup,
            final String[] currentFields, final int currentLine, final int currentDeclaration,
            final int currentRecord) {
        readFieldGroup(fgb, 0, parentFieldGroup, currentFields, currentLine, currentDeclaration, currentRecord);
    }

    /**
     * Reads getSize() repetitions of the group, each as its own child group of parentFieldGroup.
     * It returns the smallest and largest column read, so an enclosing group can move past all
     * columns of this one, nested repetitions included.
     */
    private MinAndMax readFieldGroup(final FieldGroupBinding fgb, final int offset, FieldGroupImpl parentFieldGroup,
            final String[] currentFields, final int currentLine, final int currentDeclaration,
            final int currentRecord) {
        MinAndMax minAndMaxCsvPos = new MinAndMax();

        // The first calculated column of the group decides whether a repetition still fits in the
        // row.
        int firstCsvPos = BindingHelper.getFirstAndLastCalculatedCsvPosition(fgb).getMin();

        Integer sizeObj = fgb.getSize();
        // A null or negative size gives no repetitions; the returned MinAndMax then keeps its
        // start values and leaves a parent's range unchanged.
        int size = (sizeObj != null ? sizeObj.intValue() : 0);
        if (size < 0) {
            size = 0;
        }
        if (size > 0) {
            // After each repetition the offset becomes the group's own offset plus the width of all
            // columns read so far in this group, because the min and max are kept across
            // repetitions. With offset 0 and fields at positions 5 and 6, the repetitions read
            // columns 5–6, then 7–8 (offset 2), then 9–10 (offset 4).
            for (int i = 0, currentOffset = offset; i < size; i++, currentOffset = offset + minAndMaxCsvPos.max - minAndMaxCsvPos.min + 1) {
                // A repetition that would start past the row's end stops the loop without an
                // error. Example: firstCsvPos 5, currentOffset 4, row of 8 fields gives 9 > 8, so
                // the remaining repetitions are left out.
                if (currentOffset + firstCsvPos > currentFields.length) { // CSV
                    // zu
                    // kurz
                    break;
                }
                FieldGroupImpl fieldGroup = new FieldGroupImpl(fgb.getId(),
                                                               new CsvContext(currentLine, currentOffset + 1));
                parentFieldGroup.addFieldGroup(fieldGroup);
                Iterator it = fgb.getBindings();
                while (it.hasNext()) {
                    Binding b = (Binding) it.next();
                    if (b instanceof FieldBinding) {
                        FieldBinding fb = (FieldBinding) b;
                        readFieldValue(fb, currentOffset, fieldGroup, currentFields, currentLine, currentDeclaration, currentRecord);
                        // Fields without a position take their default value and do not widen the
                        // range, so they do not move the next repetition.
                        if (fb.getPosition() != null) {
                            int csvPos = currentOffset + fb.getPosition().intValue();
                            minAndMaxCsvPos.update(csvPos);
                        }
                    } else if (b instanceof FieldGroupBinding) {
                        FieldGroupBinding subFgb = (FieldGroupBinding) b;
                        // The nested group's range is merged in, so its repetitions count toward
                        // this group's width when the next offset is computed.
                        MinAndMax subMinAndMaxCsvPos = readFieldGroup(subFgb, currentOffset, fieldGroup, currentFields, currentLine, currentDeclaration, currentRecord);
                        minAndMaxCsvPos.update(subMinAndMaxCsvPos);
                    }
                }
            }
        }

        return minAndMaxCsvPos;
    }

    /**
     * Removes exactly one quote at each end and leaves doubled inner quotes as they are.
     */
    private String removeEnclosingQuotes(final String value) {
        String result = value;
        // The length check keeps a value made of a single quote character unchanged, because it
        // both starts and ends with the quote.
        if (result.startsWith(csvQuote) && result.endsWith(csvQuote) && result.length() >= 2) {
            result = result.substring(1, result.length() - 1);
        }
        return result;
    }

    /**
     * End of input shows up as an EOFException from the reader; mapping it to null lets the loop
     * treat it like an empty row.
     */
    private String[] getAllFieldsInLineOrNull(CSVReader csvReader) throws IOException {
        String[] currentFields;
        try {
            currentFields = csvReader.getAllFieldsInLine();
        } catch (EOFException eof) {
            currentFields = null;
        }
        return currentFields;
    }

    /**
     * Only format errors, missing or invalid records and unsupported conditions are FATAL, only
     * invalid optional values are WARN, and all other types are ERROR.
     */
    private CsvInspectionProblem.ProblemClass getProblemClass(DataInspectionProblem.Type problemType) {
        CsvInspectionProblem.ProblemClass pc;
        switch (problemType) {
        case SDF_FORMAT_ERROR:
        case UNSUPPORTED_CONDITION_FORMAT:
        case NO_RECORDS:
        case INVALID_RECORD:
            pc = CsvInspectionProblem.ProblemClass.FATAL;
            break;
        case INVALID_OPTIONAL_HELP_FEATURE_VALUE:
        case INVALID_OPTIONAL_FEATURE_VALUE:
            pc = CsvInspectionProblem.ProblemClass.WARN;
            break;
        default:
            pc = CsvInspectionProblem.ProblemClass.ERROR;
        }
        return pc;
    }

    private CsvInspectionProblem.ProblemType getProblemType(DataInspectionProblem.Type problemType) {
        // Relies on CsvInspectionProblem.ProblemType having a constant with the same name; if not,
        // Enum.valueOf throws IllegalArgumentException.
        return CsvInspectionProblem.ProblemType.valueOf(problemType.name());
    }

    /**
     * Attached to fields and groups as their context so inspector problems can be traced back to a
     * row and column; both are 1-based, and -1 means unknown.
     */
    private static final class CsvContext {
        private final int line;
        private final int column;

        private CsvContext(final int line, final int column) {
            this.line = line;
            this.column = column;
        }
    }

    /**
     * Starts at the extreme int values so the first update sets both bounds; with no update it
     * stays at those values.
     */
    private static final class MinAndMax {
        private int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;

        private void update(final int value) {
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }

        /**
         * Merges a nested group's range; a nested range that was never updated changes nothing.
         */
        private void update(final MinAndMax subMinAndMax) {
            if (subMinAndMax.min < min) {
                min = subMinAndMax.min;
            }
            if (subMinAndMax.max > max) {
                max = subMinAndMax.max;
            }
        }
    }

    /**
     * Unchecked so helper methods can abort reading without declaring it. It carries declaration,
     * record, variable and position, which inspect copies into a FATAL problem.
     */
    private static final class CsvInspectorException extends RuntimeException {
        private final int declno;
        private final int recno;
        private final String varname;
        private final int line;
        private final int column;

        public CsvInspectorException(final String message, final int declno, final int recno, final String varname, final int line, final int column) {
            super(message);
            this.declno = declno;
            this.recno = recno;
            this.varname = varname;
            this.line = line;
            this.column = column;
        }
    }
}

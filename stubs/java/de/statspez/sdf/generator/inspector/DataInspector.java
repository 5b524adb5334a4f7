/*
 * Stand-in for the data inspector of the outside SDF generator library
 * (de.statspez.sdf.generator.inspector), which no registry serves. Only the members that the
 * inspector calls; it checks in-memory records against the SDF meta model with the interpreter
 * stand-in.
 */
package de.statspez.sdf.generator.inspector;

import de.statspez.pleditor.generator.interpreter.InterpreterContext;
import de.statspez.pleditor.generator.interpreter.ProgramInterpreter;
import de.statspez.pleditor.generator.interpreter.SimpleDataset;
import de.statspez.pleditor.generator.runtime.ClassificationGroup;
import de.statspez.sdf.generator.inspector.DataInspectionProblem.Type;
import de.statspez.sdf.generator.interpreter.SDFFieldDescriptorFactory;
import de.statspez.sdf.generator.meta.MetaCustomSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaErhebungsbeschreibung;
import de.statspez.sdf.generator.meta.generated.MetaSDFAusgabegruppe;
import de.statspez.sdf.generator.meta.generated.MetaSDFBedingung;
import de.statspez.sdf.generator.meta.generated.MetaSDFFeldReferenz;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmal;
import de.statspez.sdf.generator.meta.generated.MetaSDFMerkmalsgruppe;
import de.statspez.sdf.generator.meta.util.SDFStructureHelper;
import de.statspez.sdf.generator.util.SDFUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Prüft Hilfsmerkmale, Sätze und ganze Meldungen gegen die Erhebungsbeschreibung, mit denselben
 * Regeln wie die Prüfung von DatML/RAW-Dokumenten: fehlende Pflichtangaben, Bedingungen,
 * Wertebereiche (Fehler bei Pflichtangaben, sonst Warnung), Satzart, Zahl der Instanzen einer
 * Merkmalsgruppe und Zahl der Sätze je Ausgabegruppe.
 * <p>
 * Die Werte stehen wie bei DatML/RAW unter ihrem Namen ("F"), in Gruppen unter dem Pfad mit Index
 * ("A#0.F"), die Zahl der Instanzen unter "A#anzahl". Eine Instanz einer Merkmalsgruppe zählt nur,
 * wenn eines ihrer Felder einen Wert hat.
 */
public class DataInspector
{
	private static final Type[] HELP = {Type.MISSING_HELP_FEATURE, Type.MISSING_CONDITIONAL_HELP_FEATURE,
			Type.ILLEGAL_CONDITIONAL_HELP_FEATURE, Type.INVALID_REQUIRED_HELP_FEATURE_VALUE,
			Type.INVALID_OPTIONAL_HELP_FEATURE_VALUE};
	private static final String[] HELP_TEXT = {"Das Hilfsmerkmal muss angegeben werden.",
			"Die Bedingung für die Angabe des Hilfsmerkmals ist erfüllt, so dass das Hilfsmerkmal angegeben werden muss.",
			"Die Bedingung für die Angabe des Hilfsmerkmals ist nicht erfüllt, so dass das Hilfsmerkmal nicht angegeben werden darf.",
			"Der Wert des Hilfsmerkmals liegt nicht im definierten Wertebereich.",
			"Der Wert des Hilfsmerkmals liegt nicht im definierten Wertebereich."};
	private static final Type[] FEATURE = {Type.MISSING_FEATURE, Type.MISSING_CONDITIONAL_FEATURE,
			Type.ILLEGAL_CONDITIONAL_FEATURE, Type.INVALID_REQUIRED_FEATURE_VALUE, Type.INVALID_OPTIONAL_FEATURE_VALUE};
	private static final String[] FEATURE_TEXT = {"Das Merkmal muss angegeben werden.",
			"Die Bedingung für die Angabe des Merkmals ist erfüllt, so dass das Merkmal angegeben werden muss.",
			"Die Bedingung für die Angabe des Merkmals ist nicht erfüllt, so dass das Merkmal nicht angegeben werden darf.",
			"Der Wert des Merkmals liegt nicht im definierten Wertebereich.",
			"Der Wert des Merkmals liegt nicht im definierten Wertebereich."};
	private static final Type[] GROUP = {Type.MISSING_FEATURE_GROUP, Type.MISSING_CONDITIONAL_FEATURE_GROUP,
			Type.ILLEGAL_CONDITIONAL_FEATURE_GROUP};
	private static final String[] GROUP_TEXT = {"Die Merkmalsgruppe muss angegeben werden.",
			"Die Bedingung für die Angabe der Merkmalsgruppe ist erfüllt, so dass die Merkmalsgruppe angegeben werden muss.",
			"Die Bedingung für die Angabe der Merkmalsgruppe ist nicht erfüllt, so dass die Merkmalsgruppe nicht angegeben werden darf."};
	private static final String SDF_FORMAT_TEXT = "Das Format der Erhebungsbeschreibung ist kein gültiges DatML/SDF.";

	private final MetaErhebungsbeschreibung sdf;
	private final ProgramInterpreter interpreter = new ProgramInterpreter();
	private final Set selectors = new HashSet();
	private SDFFieldDescriptorFactory factory;
	/** <code>null</code>, wenn die Erhebungsbeschreibung nicht auswertbar ist */
	private InterpreterContext context;


	public DataInspector(MetaErhebungsbeschreibung sdf)
	{
		this.sdf = sdf;
		for (Iterator it = outputGroups(); it.hasNext();)
		{
			MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) it.next();
			if (group.getAttributDaten() == 1 && group.getSelectorName() != null)
			{
				this.selectors.add(group.getSelectorName());
			}
		}
		try
		{
			this.factory = new SDFFieldDescriptorFactory(sdf);
			InterpreterContext ctx = new InterpreterContext();
			ctx.setFieldDescriptorFactory(this.factory);
			for (Iterator it = this.factory.getClassificationGroups(); it != null && it.hasNext();)
			{
				ClassificationGroup group = (ClassificationGroup) it.next();
				ctx.registerClassificationGroup(group.value().asString(), group);
			}
			this.context = ctx;
		}
		catch (RuntimeException e)
		{
			this.context = null;
		}
	}


	/**
	 * Prüft die Hilfsmerkmale einer Meldung und übernimmt sie in die Werte der Meldung.
	 */
	public DataInspectionProblem[] checkHelpFeatures(Report report, FieldGroupImpl helpFeatures)
	{
		List problems = new ArrayList();
		if (start(report, problems))
		{
			for (Iterator it = helpFeatures.getFields().iterator(); it.hasNext();)
			{
				Field field = (Field) it.next();
				MetaCustomSDFFeldReferenz ref = SDFStructureHelper.findHelpFeature(this.sdf, field.getName());
				if (ref == null && field.getValue() != null)
				{
					problems.add(new DataInspectionProblem(Type.ILLEGAL_HELP_FEATURE, "Das Hilfsmerkmal ist an dieser Stelle unzulässig.",
							null, field.getName(), field.getContext()));
				}
				report.values.put(field.getName(), ref == null ? field.getValue() : normalize(field.getValue(), ref, report));
			}
			for (Iterator it = outputGroups(); it.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) it.next();
				if (group.getAttributDaten() != 1)
				{
					for (Iterator refs = group.getSDFFeldReferenzen(); refs.hasNext();)
					{
						MetaSDFFeldReferenz ref = (MetaSDFFeldReferenz) refs.next();
						String name = ref.getKlasse().getName();
						Field field = helpFeatures.getField(name);
						check(report, group, null, null, ref, report.values.get(name) != null,
								field == null ? null : field.getContext(), HELP, HELP_TEXT, problems);
					}
				}
			}
		}
		return toArray(problems);
	}


	/**
	 * Bestimmt die Satzart aus den Feldern des Satzes und den Hilfsmerkmalen.
	 * 
	 * @return die Ausgabegruppe, <code>null</code> wenn keine passt
	 */
	public MetaSDFAusgabegruppe findDataGroup(Report report, FieldGroupImpl record)
	{
		HashMap values = new HashMap(report.values);
		for (Iterator it = record.getFields().iterator(); it.hasNext();)
		{
			Field field = (Field) it.next();
			values.put(field.getName(), field.getValue());
		}
		return SDFStructureHelper.findDataGroup(this.sdf, values);
	}


	/**
	 * Prüft einen Satz und zählt ihn für {@link #checkReport(Report)}. Die Hilfsmerkmale stehen
	 * schon aus {@link #checkHelpFeatures(Report, FieldGroupImpl)} in der Meldung.
	 */
	public DataInspectionProblem[] checkRecord(Report report, FieldGroupImpl record, FieldGroupImpl helpFeatures)
	{
		List problems = new ArrayList();
		if (start(report, problems))
		{
			MetaSDFAusgabegruppe group = findDataGroup(report, record);
			if (group == null)
			{
				problems.add(new DataInspectionProblem(Type.INVALID_RECORD, "Der Satz muss einer der definierten Satzarten entsprechen.",
						null, null, record.getContext()));
			}
			else
			{
				putFields(report, group, record, "", "", problems);
				Integer records = (Integer) report.recordCounts.get(group);
				report.recordCounts.put(group, Integer.valueOf(records == null ? 1 : records.intValue() + 1));
				report.records++;
				this.factory.setCurrentOutputGroup(group);
				checkReferences(report, group, group.getSDFFeldReferenzen(), new Stack(), new Stack(), record.getContext(),
						problems);
				this.factory.setCurrentOutputGroup(null);
				// Die Werte des Satzes gelten nur für ihn.
				for (Iterator it = report.recordKeys.iterator(); it.hasNext();)
				{
					report.values.remove(it.next());
				}
				report.recordKeys.clear();
				report.contexts.clear();
			}
		}
		return toArray(problems);
	}


	/**
	 * Prüft die Meldung als Ganzes: mindestens ein Satz und die Zahl der Sätze je Ausgabegruppe.
	 */
	public DataInspectionProblem[] checkReport(Report report)
	{
		List problems = new ArrayList();
		if (report.records == 0)
		{
			problems.add(new DataInspectionProblem(Type.NO_RECORDS, "Es muss mindestens 1 Datensatz geliefert werden.", null,
					null, null));
		}
		else
		{
			for (Iterator it = outputGroups(); it.hasNext();)
			{
				MetaSDFAusgabegruppe group = (MetaSDFAusgabegruppe) it.next();
				if (group.getAttributDaten() == 1)
				{
					Integer records = (Integer) report.recordCounts.get(group);
					String text = countText(records == null ? 0 : records.intValue(), SDFUtil.getMinOccurs(group.getMinimaleAnzahl()),
							SDFUtil.getMaxOccurs(group.getMaximaleAnzahl()), "Es", " Datensätze geliefert werden.");
					if (text != null)
					{
						problems.add(new DataInspectionProblem(Type.INVALID_NUMBER_OF_RECORDS, text, null, group.getName(), null));
					}
				}
			}
		}
		return toArray(problems);
	}


	/**
	 * Beginnt eine Prüfung mit den Werten der Meldung.
	 * 
	 * @return <code>false</code>, wenn die Erhebungsbeschreibung nicht auswertbar ist
	 */
	private boolean start(Report report, List problems)
	{
		if (this.context == null)
		{
			problems.add(new DataInspectionProblem(Type.SDF_FORMAT_ERROR, SDF_FORMAT_TEXT, null, null, null));
			return false;
		}
		this.context.setSatz(new SimpleDataset(report.values));
		this.factory.setCurrentOutputGroup(null);
		this.factory.setCurrentStructure(null, null);
		return true;
	}


	/**
	 * Übernimmt die Felder einer Gruppe in die Werte der Meldung; meldet Felder und Gruppen, die
	 * die Satzart nicht kennt.
	 */
	private void putFields(Report report, MetaSDFAusgabegruppe group, FieldGroupImpl fields, String prefix, String path,
			List problems)
	{
		for (Iterator it = fields.getFields().iterator(); it.hasNext();)
		{
			Field field = (Field) it.next();
			String key = prefix + field.getName();
			MetaCustomSDFFeldReferenz ref = SDFStructureHelper.findFeature(group, path + field.getName());
			// Ein leeres Satzart-Merkmal einer anderen Satzart stört nicht.
			if (ref == null && field.getValue() != null && !(prefix.length() == 0 && this.selectors.contains(field.getName())))
			{
				problems.add(new DataInspectionProblem(Type.ILLEGAL_FEATURE, "Das Merkmal ist an dieser Stelle unzulässig.", null,
						field.getName(), field.getContext()));
			}
			report.values.put(key, ref == null ? field.getValue() : normalize(field.getValue(), ref, report));
			report.contexts.put(key, field.getContext());
			report.recordKeys.add(key);
		}
		Map counts = new HashMap();
		for (Iterator it = fields.getFieldGroups().iterator(); it.hasNext();)
		{
			FieldGroupImpl instance = (FieldGroupImpl) it.next();
			String name = instance.getName();
			if (!report.contexts.containsKey(prefix + name))
			{
				report.contexts.put(prefix + name, instance.getContext());
			}
			if (hasValue(instance) && !Boolean.FALSE.equals(counts.get(name)))
			{
				if (SDFStructureHelper.findFeatureGroup(group, path + name) == null)
				{
					problems.add(new DataInspectionProblem(Type.ILLEGAL_FEATURE_GROUP,
							"Die Merkmalsgruppe ist an dieser Stelle unzulässig.", null, name, instance.getContext()));
					counts.put(name, Boolean.FALSE);
					continue;
				}
				int index = counts.containsKey(name) ? ((Integer) counts.get(name)).intValue() : 0;
				counts.put(name, Integer.valueOf(index + 1));
				report.values.put(prefix + name + "#anzahl", Integer.valueOf(index + 1));
				report.recordKeys.add(prefix + name + "#anzahl");
				putFields(report, group, instance, prefix + name + "#" + index + ".", path + name + ".", problems);
			}
		}
	}


	private static boolean hasValue(FieldGroupImpl fields)
	{
		for (Iterator it = fields.getFields().iterator(); it.hasNext();)
		{
			if (((Field) it.next()).getValue() != null) return true;
		}
		for (Iterator it = fields.getFieldGroups().iterator(); it.hasNext();)
		{
			if (hasValue((FieldGroupImpl) it.next())) return true;
		}
		return false;
	}


	/**
	 * Prüft die Merkmale und Merkmalsgruppen einer Ebene, Gruppen je Instanz.
	 */
	private void checkReferences(Report report, MetaSDFAusgabegruppe group, Iterator refs, Stack groups, Stack indices,
			Object parentContext, List problems)
	{
		String prefix = "";
		for (int i = 0; i < groups.size(); i++)
		{
			prefix += ((MetaSDFMerkmalsgruppe) groups.get(i)).getName() + "#" + indices.get(i) + ".";
		}
		while (refs.hasNext())
		{
			MetaSDFFeldReferenz ref = (MetaSDFFeldReferenz) refs.next();
			String key = prefix + ref.getKlasse().getName();
			Object ctx = report.contexts.containsKey(key) ? report.contexts.get(key) : parentContext;
			if (ref.getKlasse() instanceof MetaSDFMerkmalsgruppe)
			{
				MetaSDFMerkmalsgruppe featureGroup = (MetaSDFMerkmalsgruppe) ref.getKlasse();
				Integer count = (Integer) report.values.get(key + "#anzahl");
				int size = count == null ? 0 : count.intValue();
				check(report, group, groups, indices, ref, size > 0, ctx, GROUP, GROUP_TEXT, problems);
				String text = countText(size, SDFUtil.getMinOccurs(ref.getMinimaleAnzahl()),
						SDFUtil.getMaxOccurs(ref.getMaximaleAnzahl()), "Von der Merkmalsgruppe", " Instanzen angegeben werden.");
				if (size > 0 && text != null)
				{
					problems.add(new DataInspectionProblem(Type.INVALID_NUMBER_OF_FEATURE_GROUPS, text, null,
							featureGroup.getName(), ctx));
				}
				for (int i = 0; i < size; i++)
				{
					groups.push(featureGroup);
					indices.push(Integer.valueOf(i));
					checkReferences(report, group, featureGroup.getSDFFeldReferenzen(), groups, indices, ctx, problems);
					groups.pop();
					indices.pop();
				}
			}
			else
			{
				check(report, group, groups, indices, ref, report.values.get(key) != null, ctx, FEATURE, FEATURE_TEXT,
						problems);
			}
		}
	}


	/**
	 * Prüft ein Merkmal, ein Hilfsmerkmal (ohne Gruppenstapel) oder eine Merkmalsgruppe: die erste
	 * Bedingung auf das Feld (Typ 3 wird nicht ausgewertet, Typ 2 verbietet die Angabe, wenn sie
	 * nicht erfüllt ist), ohne Bedingung die Pflichtangabe, dann den Wertebereich.
	 */
	private void check(Report report, MetaSDFAusgabegruppe group, Stack groups, Stack indices, MetaSDFFeldReferenz ref,
			boolean present, Object ctx, Type[] types, String[] texts, List problems)
	{
		String name = ref.getKlasse().getName();
		MetaSDFBedingung condition = findCondition(group, groups, indices, name);
		boolean fulfilled = false;
		if (condition != null && condition.getBedingungsTyp() != 3)
		{
			if (condition.getSpecification() == null)
			{
				problems.add(new DataInspectionProblem(Type.UNSUPPORTED_CONDITION_FORMAT,
						"Die verwendete Notationssprache für Bedingungen wird nicht unterstützt.", condition.getBedingung(), null,
						null));
			}
			else
			{
				try
				{
					fulfilled = this.interpreter.execute(condition.getSpecification(), this.context).asBoolean();
				}
				catch (Exception e)
				{
					problems.add(new DataInspectionProblem(Type.SDF_FORMAT_ERROR, SDF_FORMAT_TEXT, condition.getBedingung(), null,
							null));
				}
				if (fulfilled && !present)
				{
					problems.add(new DataInspectionProblem(types[1], texts[1], condition.getBedingung(), name, ctx));
				}
				else if (!fulfilled && present && condition.getBedingungsTyp() == 2)
				{
					problems.add(new DataInspectionProblem(types[2], texts[2], condition.getBedingung(), name, ctx));
				}
			}
		}
		if (groups != null)
		{
			this.factory.setCurrentStructure(groups, indices);
		}
		if (!present)
		{
			if (condition == null && ref.getAttributRequired() != 3)
			{
				problems.add(new DataInspectionProblem(types[0], texts[0], null, name, ctx));
			}
		}
		else if (types.length > 3 && ((MetaSDFMerkmal) ref.getKlasse()).getSpecification() != null)
		{
			boolean valid = true;
			try
			{
				this.context.setCurrentField(this.factory.getFieldDescriptor(name));
				valid = this.interpreter.execute(((MetaSDFMerkmal) ref.getKlasse()).getSpecification(), this.context)
						.asBoolean();
				this.context.setCurrentField(null);
			}
			catch (Exception e)
			{
				problems.add(new DataInspectionProblem(Type.SDF_FORMAT_ERROR, SDF_FORMAT_TEXT, null, null, null));
			}
			if (!valid)
			{
				// Pflicht: ohne Bedingung nicht optional, oder die Bedingung ist erfüllt
				boolean required = condition == null ? ref.getAttributRequired() != 3 : fulfilled;
				problems.add(new DataInspectionProblem(required ? types[3] : types[4], required ? texts[3] : texts[4], null, name,
						ctx));
			}
		}
		if (groups != null)
		{
			this.factory.setCurrentStructure(null, null);
		}
	}


	/**
	 * Sucht die erste Bedingung auf das Feld: zuerst in der Ausgabegruppe (Pfad über alle Gruppen),
	 * dann in den umgebenden Merkmalsgruppen von außen nach innen (Pfad ab der Gruppe). Die Fabrik
	 * steht danach auf der Ebene der gefundenen Bedingung.
	 */
	private MetaSDFBedingung findCondition(MetaSDFAusgabegruppe group, Stack groups, Stack indices, String name)
	{
		MetaSDFBedingung condition = findCondition(group.getSDFBedingungen(), hierarchy(groups, 0) + name);
		if (condition == null && groups != null && groups.size() > 0)
		{
			this.factory.setCurrentStructure(groups, indices);
			for (int i = 0; condition == null && i < groups.size(); i++)
			{
				this.factory.setCurrentStructureLevel(i);
				condition = findCondition(((MetaSDFMerkmalsgruppe) groups.get(i)).getSDFBedingungen(), hierarchy(groups, i + 1) + name);
			}
		}
		return condition;
	}


	private static MetaSDFBedingung findCondition(Iterator conditions, String path)
	{
		while (conditions != null && conditions.hasNext())
		{
			MetaSDFBedingung condition = (MetaSDFBedingung) conditions.next();
			if (SDFUtil.getReferenceField(condition.getBezugsfeld()).equals(path))
			{
				return condition;
			}
		}
		return null;
	}


	private static String hierarchy(Stack groups, int from)
	{
		String result = "";
		for (int i = from; groups != null && i < groups.size(); i++)
		{
			result += ((MetaSDFMerkmalsgruppe) groups.get(i)).getName() + ".";
		}
		return result;
	}


	/**
	 * @return Text des Problems, wenn die Anzahl außerhalb der Grenzen liegt (-1: keine Grenze),
	 *         sonst <code>null</code>
	 */
	private static String countText(int count, int min, int max, String start, String end)
	{
		if (min != -1 && count < min) return start + (min == max ? " müssen genau " : " müssen mindestens ") + min + end;
		if (max != -1 && count > max) return start + (min == max ? " müssen genau " : " dürfen höchstens ") + max + end;
		return null;
	}


	/**
	 * Normalisiert einen Wert wie bei DatML/RAW: Typ 2 macht jeden Leerraum zu einem Leerzeichen,
	 * Typ 3 bis 7 fassen Leerraum zusammen, Zahlen (4 bis 7) bekommen ',' als Dezimalzeichen und '.'
	 * als Tausendertrennzeichen.
	 */
	private static String normalize(String value, MetaSDFFeldReferenz ref, Report report)
	{
		int typ = ((MetaSDFMerkmal) ref.getKlasse()).getTyp();
		if (value == null || typ < 2 || typ > 7) return value;
		if (typ == 2) return value.replaceAll("[\r\n\t]", " ");
		String result = value.trim().replaceAll("\\s+", " ");
		if (typ == 3) return result;
		StringBuilder buffer = new StringBuilder();
		for (char c : result.toCharArray())
		{
			buffer.append(c == report.decimalMark ? ',' : c == report.thousandsSeparator ? '.' : c);
		}
		return buffer.toString();
	}


	private Iterator outputGroups()
	{
		return this.sdf.getAusgabesatz() == null ? Collections.emptyIterator() : this.sdf.getAusgabesatz().getAusgabegruppen();
	}


	private static DataInspectionProblem[] toArray(List problems)
	{
		return (DataInspectionProblem[]) problems.toArray(new DataInspectionProblem[problems.size()]);
	}
}

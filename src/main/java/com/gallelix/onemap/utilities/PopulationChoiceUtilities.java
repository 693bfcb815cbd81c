/*
 * Supplies the fixed label lists for population-statistics choices such as age group, income or
 * type of dwelling. Every getter creates a new ArrayList, fills it with hard-coded labels in a set
 * order, stores it in the shared static choiceList and returns it. Each call replaces what
 * choiceList refers to, but lists handed out by earlier calls are separate objects and stay
 * unchanged. Several lists end with extra entries such as "Male", "Female", "Planning Areas" or
 * "Subzones", so a label's position in the list depends on which getter built it.
 */
package com.gallelix.onemap.utilities;

import java.util.ArrayList;

public class PopulationChoiceUtilities {

	/** Temp List */
	static ArrayList<String> choiceList;

	/** Age Group Choice List */
	public static ArrayList<String> getAgeGrpList() {
		// Eighteen entries: fourteen age bands from "0-4" to "65 and Over", then "Male" at index
		// 14, "Female" at 15, "Planning Areas" at 16 and "Subzones" at 17.
		choiceList = new ArrayList<String>();
		choiceList.add("0-4");
		choiceList.add("5-9");
		choiceList.add("10-14");
		choiceList.add("15-19");
		choiceList.add("20-24");
		choiceList.add("25-29");
		choiceList.add("30-34");
		choiceList.add("35-39");
		choiceList.add("40-44");
		choiceList.add("45-49");
		choiceList.add("50-54");
		choiceList.add("55-59");
		choiceList.add("60-64");
		choiceList.add("65 and Over");
		choiceList.add("Male");
		choiceList.add("Female");
		choiceList.add("Planning Areas");
		choiceList.add("Subzones");

		return choiceList;
	}

	/** Economic Status Choice List */
	public static ArrayList<String> getEconomicStatusList() {
		// Six entries: four status labels at indices 0 to 3, then "Male" at 4 and "Female" at 5.
		choiceList = new ArrayList<String>();
		choiceList.add("Economically Active");
		choiceList.add("Economically Inactive");
		choiceList.add("Working");
		choiceList.add("Unemployed");
		choiceList.add("Male");
		choiceList.add("Female");
		
		return choiceList;
	}

	/** Education Attending Choice List */
	public static ArrayList<String> getEducationAttendingList() {
		// Six education levels, ordered from "Pre-Primary" at index 0 to "University" at 5.
		choiceList = new ArrayList<String>();
		choiceList.add("Pre-Primary");
		choiceList.add("Primary");
		choiceList.add("Secondary");
		choiceList.add("Post-Secondary (Non-Tertiary) & Professional Qualifications");
		choiceList.add("Polytechnic");
		choiceList.add("University");
		
		return choiceList;
	}

	/** Ethnic Group Choice List */
	public static ArrayList<String> getEthnicGroupList() {
		// Eight entries: four ethnic groups at indices 0 to 3, then "Male", "Female", "Planning
		// Areas" and "Subzones" at 4 to 7.
		choiceList = new ArrayList<String>();
		choiceList.add("Chinese");
		choiceList.add("Malays");
		choiceList.add("Indians");
		choiceList.add("Others");
		choiceList.add("Male");
		choiceList.add("Female");
		choiceList.add("Planning Areas");
		choiceList.add("Subzones");
		
		return choiceList;
	}

	/** Highest Qualification Choice List */
	public static ArrayList<String> getHighestQualificationList() {
		// Eight qualification labels, from "No Qualification" at index 0 to the
		// professional-qualification entry at 7.
		choiceList = new ArrayList<String>();
		choiceList.add("No Qualification");
		choiceList.add("Primary");
		choiceList.add("Lower Secondary");
		choiceList.add("Secondary");
		choiceList.add("Post-Secondary (Non-Tertiary)");
		choiceList.add("Polytechnic");
		choiceList.add("University");
		choiceList.add("Professional Qualification and Other Diploma");
		
		return choiceList;
	}

	/** Household Size Choice List */
	public static ArrayList<String> getHouseholdSizeList() {
		// Eight sizes; indices 0 to 6 are exact counts of one to seven persons, and index 7 covers
		// eight or more.
		choiceList = new ArrayList<String>();
		choiceList.add("1 Person");
		choiceList.add("2 Persons");
		choiceList.add("3 Persons");
		choiceList.add("4 Persons");
		choiceList.add("5 Persons");
		choiceList.add("6 Persons");
		choiceList.add("7 Persons");
		choiceList.add("8 or More Persons");
		
		return choiceList;
	}

	/** Household Structure Choice List */
	public static ArrayList<String> getHouseholdStructureList() {
		// Seven entries in two groups: four by number of family nuclei at indices 0 to 3, then
		// three by number of generations at 4 to 6.
		choiceList = new ArrayList<String>();
		choiceList.add("1 Family Nucleus");
		choiceList.add("2 Family Nuclei");
		choiceList.add("3 or More Family Nuclei");
		choiceList.add("No Family Nucleus");
		choiceList.add("1 Generation");
		choiceList.add("2 Generation");
		choiceList.add("3 or More Generation");
		
		return choiceList;
	}

	/** Household Structure (2 Family Nuclei) Choice List */
	public static ArrayList<String> getHouseholdStructure2FamilyList() {
		// Only two entries, splitting by generation count: "1 or 2 Generation" at index 0 and "3
		// or More Generation" at 1.
		choiceList = new ArrayList<String>();
		choiceList.add("1 or 2 Generation");
		choiceList.add("3 or More Generation");
		
		return choiceList;
	}

	/** Industry Choice List */
	public static ArrayList<String> getIndustryList() {
		// Nine industry labels, from "Manufacturing" at index 0 to "Other Services Industries" at
		// 8.
		choiceList = new ArrayList<String>();
		choiceList.add("Manufacturing");
		choiceList.add("Construction");
		choiceList.add("Other Goods Industries*");
		choiceList.add("Wholesale & Retail Trade");
		choiceList.add("Hotels & Restaurants");
		choiceList.add("Transport & Communications");
		choiceList.add("Financial Services");
		choiceList.add("Business Services");
		choiceList.add("Other Services Industries");
		
		return choiceList;
	}

	/** Language Literate In Choice List */
	public static ArrayList<String> getLanguageLiterateInList() {
		// Five entries: the literate and not-literate pair at indices 0 and 1, then one, two and
		// three-or-more languages at 2 to 4.
		choiceList = new ArrayList<String>();
		
		choiceList.add("Literate");
		choiceList.add("Not Literate");
		choiceList.add("1 Language");
		choiceList.add("2 Languages");
		choiceList.add("3 or More Languages");
		
		return choiceList;
	}

	/** Language Literate In 1 Choice List */
	public static ArrayList<String> getLanguageLiterateInOneLList() {
		// Five single-language entries; the first four name one language each and index 4 holds
		// the non-official one.
		choiceList = new ArrayList<String>();
		
		choiceList.add("Chinese Only");
		choiceList.add("English Only");
		choiceList.add("Malay Only");
		choiceList.add("Tamil Only");
		choiceList.add("Non-Official Language Only");
		
		return choiceList;
	}

	/** Language Literate In 2 Choice List */
	public static ArrayList<String> getLanguageLiterateInTwoLList() {
		// Five two-language pairings, four of them containing English and a catch-all at index 4.
		choiceList = new ArrayList<String>();
		
		choiceList.add("English & Chinese Only");
		choiceList.add("English & Tamil Only");
		choiceList.add("English & Malay Only");
		choiceList.add("English & Non-Official Language Only");
		choiceList.add("Other Two Langauges Only");
		
		return choiceList;
	}

	/** Language Literate In 3 Choice List */
	public static ArrayList<String> getLanguageLiterateInThreeLList() {
		// Three entries: two named three-language combinations and a catch-all at index 2.
		choiceList = new ArrayList<String>();
		
		choiceList.add("English, Chinese & Malay Only");
		choiceList.add("English, Malay & Tamil Only");
		choiceList.add("Other Three or More Languages Only");
		
		return choiceList;
	}

	/** Marital Status Choice List */
	public static ArrayList<String> getMaritalStatusList() {
		// Six entries: four marital statuses at indices 0 to 3, then "Male" at 4 and "Female" at
		// 5.
		choiceList = new ArrayList<String>();
		
		choiceList.add("Single");
		choiceList.add("Married");
		choiceList.add("Widowed");
		choiceList.add("Divorced/Separated");
		choiceList.add("Male");
		choiceList.add("Female");

		return choiceList;
	}

	/** Mode Of Transport Choice List */
	public static ArrayList<String> getModeOfTransportList() {
		// Nine transport modes; the combined modes "MRT & Car Only" and "MRT & Public Bus Only"
		// sit at indices 3 and 4, between the single modes.
		choiceList = new ArrayList<String>();
		choiceList.add("Public Bus Only");
		choiceList.add("MRT Only");
		choiceList.add("Car Only");
		choiceList.add("MRT & Car Only");
		choiceList.add("MRT & Public Bus Only");
		choiceList.add("Taxi Only");
		choiceList.add("Lorry/Pickup Only");
		choiceList.add("Motorcycle/Scooter Only");
		choiceList.add("Private Chartered Bus/Van Only");
		
		return choiceList;
	}

	/** Monthly Household Income Choice List */
	public static ArrayList<String> getMonthlyHouseholdIncomeFromWorkList() {
		// Ten household-income entries: "No Working Person" at index 0, then bands in ascending
		// order, each $1K wide up to "$8K & Over" at 9.
		choiceList = new ArrayList<String>();
		choiceList.add("No Working Person");
		choiceList.add("Below $1K");
		choiceList.add("$1K - $1,999");
		choiceList.add("$2K - $2,999");
		choiceList.add("$3K - $3,999");
		choiceList.add("$4K - $4,999");
		choiceList.add("$5K - $5,999");
		choiceList.add("$6K - $6,999");
		choiceList.add("$7K - $7,999");
		choiceList.add("$8K & Over");

		return choiceList;
	}

	/** Monthly Income From Work Choice List */
	public static ArrayList<String> getMonthlyIncomeFromWorkList() {
		// Nine individual-income bands starting at "Below $1K"; they are $500 wide up to $2,999
		// and $1K wide after that, ending at "$6K & Over" at index 8.
		choiceList = new ArrayList<String>();
		choiceList.add("Below $1K");
		choiceList.add("$1K - $1,499");
		choiceList.add("$1.5K - $1,999");
		choiceList.add("$2K - $2,499");
		choiceList.add("$2.5K - $2,999");
		choiceList.add("$3K - $3,999");
		choiceList.add("$4K - $4,999");
		choiceList.add("$5K - $5,999");
		choiceList.add("$6K & Over");

		return choiceList;
	}
	
	/** Occupation Choice List */
	public static ArrayList<String> getOccupationList() {
		// Ten occupation groups, with "Workers Not Classifiable by Occupation" last at index 9.
		choiceList = new ArrayList<String>();
		choiceList.add("Senior Officials & Managers");
		choiceList.add("Professionals");
		choiceList.add("Associate Professionals & Technicians");
		choiceList.add("Clerical Workers");
		choiceList.add("Service & Sales Workers");
		choiceList.add("Agricultural & Fishery Workers");
		choiceList.add("Production Craftsmen & Related Workers");
		choiceList.add("Plant & Machine Operators & Assemblers");
		choiceList.add("Cleaners, Labourers & Related Workers");
		choiceList.add("Workers Not Classifiable by Occupation");
		
		return choiceList;
	}
	
	/** Religion Choice List */
	public static ArrayList<String> getReligionList() {
		// Nine entries: "No Religion" at index 0, then religions, with the two catch-alls at
		// indices 7 and 8.
		choiceList = new ArrayList<String>();
		choiceList.add("No Religion");
		choiceList.add("Islam");
		choiceList.add("Hinduism");
		choiceList.add("Buddhism");
		choiceList.add("Taoism");
		choiceList.add("Sikhism");
		choiceList.add("Catholic");
		choiceList.add("Other Christians");
		choiceList.add("Other Religions");
		
		return choiceList;
	}

	/** Spoken at Home Choice List */
	public static ArrayList<String> getSpokenAtHomeList() {
		// Seven home-language entries with "Others" last at index 6.
		choiceList = new ArrayList<String>();
		choiceList.add("English");
		choiceList.add("Mandarin");
		choiceList.add("Chinese Dialects");
		choiceList.add("Malay");
		choiceList.add("Tamil");
		choiceList.add("Other Indian Languages");
		choiceList.add("Others");
		
		return choiceList;
	}

	/** Tenancy Choice List */
	public static ArrayList<String> getTenancyList() {
		// Three tenancy labels: "Owner", "Tenant" and "Others" at indices 0, 1 and 2.
		choiceList = new ArrayList<String>();
		
		choiceList.add("Owner");
		choiceList.add("Tenant");
		choiceList.add("Others");

		return choiceList;
	}

	/** Type of Dwelling Choice List */
	public static ArrayList<String> getTypeOfDwellingList() {
		// Nine entries: "Select All" at index 0 and "Total HDB" at 1, then dwelling types at 2 to
		// 8.
		choiceList = new ArrayList<String>();
		choiceList.add("Select All");
		choiceList.add("Total HDB");
		choiceList.add("1 & 2 Room HDB Flats");
		choiceList.add("3 Room HDB Flats");
		choiceList.add("4 Room HDB Flats");
		choiceList.add("5 Room & Executive Flats");
		choiceList.add("Condominiums & Private Flats");
		choiceList.add("Landed Properties");
		choiceList.add("Others");

		return choiceList;
	}

	/** Type of Dwelling Choice List */
	public static ArrayList<String> getTypeOfDwellingListPop() {
		// Same first nine positions as getTypeOfDwellingList except the label at index 6, plus
		// "Planning Areas" and "Subzones" at 9 and 10, for eleven entries.
		choiceList = new ArrayList<String>();
		choiceList.add("Select All");
		choiceList.add("Total HDB");
		choiceList.add("1 & 2 Room HDB Flats");
		choiceList.add("3 Room HDB Flats");
		choiceList.add("4 Room HDB Flats");
		choiceList.add("5 Room & Executive Flats");
		choiceList.add("Condominiums & Other Apartments");
		choiceList.add("Landed Properties");
		choiceList.add("Others");
		choiceList.add("Planning Areas");
		choiceList.add("Subzones");

		return choiceList;
	}
}

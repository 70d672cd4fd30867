-- The table of the Cyclotis connector, named by db.table.name in cyclotis.properties.
CREATE TABLE IF NOT EXISTS cyclotis (
	SOURCE text,
	TRANSLATION text,
	CONTEXT text,
	PROPS text
);

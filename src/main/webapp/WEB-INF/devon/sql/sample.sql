-- Tables of the shipped sample queries (query/plain, query/dynamic, navigation/sample.xml) and of
-- the DB query repository (devon.xml dynamic-query, class LQueryDbType), for MariaDB:
--   mysql -udevon -pdevon devon < src/main/webapp/WEB-INF/devon/sql/sample.sql
-- Statements end with ';' at the end of a line.
CREATE TABLE IF NOT EXISTS devon_sample_item (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(50) NOT NULL,
	qty INT,
	price DECIMAL(10,2)
);
INSERT IGNORE INTO devon_sample_item (id, name, qty, price) VALUES
	(1, 'apple', 10, 1.20),
	(2, 'banana', 25, 0.50),
	(3, 'cherry', 5, 3.75);
CREATE TABLE IF NOT EXISTS devon_query (
	query_type VARCHAR(100) NOT NULL,
	statement_name VARCHAR(100) NOT NULL,
	query_text TEXT NOT NULL,
	fetch_size INT,
	dbwrap VARCHAR(5),
	query_timeout VARCHAR(10),
	PRIMARY KEY (query_type, statement_name)
);
INSERT IGNORE INTO devon_query (query_type, statement_name, query_text, fetch_size, dbwrap, query_timeout) VALUES
	('sampledb', 'find', 'SELECT id, name, qty FROM devon_sample_item {#w} ORDER BY id <append id="#w" where="true" condition="${name}.notempty">name = ${name}</append><append id="#w" where="true" condition="${minQty}.notempty">qty &gt;= ${minQty:INTEGER}</append>', 20, 'true', '10');
-- ID generator (devon.xml idgenerator: policy "default" reads the sequence, policy "table" the table)
CREATE SEQUENCE IF NOT EXISTS devon_id_seq;
CREATE TABLE IF NOT EXISTS IDGENERATOR (ID_KEY VARCHAR(50) PRIMARY KEY, SEQUENCE BIGINT NOT NULL);
INSERT IGNORE INTO IDGENERATOR VALUES ('module', 0);

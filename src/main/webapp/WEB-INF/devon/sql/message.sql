-- Table of the message spec "db" (devon.xml /devon/framework/message/spec<db>, LMessageDB), for
-- MariaDB:
--   mysql -udevon -pdevon devon < src/main/webapp/WEB-INF/devon/sql/message.sql
-- locale: Locale.toString() form (ko_KR, ko) or NULL for every other locale; severity is an
-- attribute column (column/attribute). Statements end with ';' at the end of a line.
DROP TABLE IF EXISTS devon_message;
CREATE TABLE devon_message (
	code VARCHAR(50) NOT NULL,
	locale VARCHAR(20),
	message VARCHAR(500) NOT NULL,
	severity VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;
INSERT INTO devon_message (code, locale, message, severity) VALUES
	('MSG_HELLO', NULL, 'Hello, @!', 'INFO'),
	('MSG_HELLO', 'ko', '안녕하세요, @님!', 'INFO'),
	('MSG_HELLO', 'ko_KR', '반갑습니다, @님!', 'INFO'),
	('MSG_FAILED', NULL, 'Failed to save @', 'ERROR'),
	('MSG_FAILED', 'ko', '@ 저장에 실패했습니다', 'ERROR');

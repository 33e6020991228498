-- PLAIN repository (auto-dao query-type PLAIN): the statement id is the path under
-- query<default>/directory without ".sql", here sample/findAll. Lines starting with '-' are
-- dropped and text after "--" is cut.
SELECT id, name, qty
  FROM devon_sample_item
 WHERE qty >= ${minQty:INTEGER}  -- bound as an INTEGER parameter
 ORDER BY id

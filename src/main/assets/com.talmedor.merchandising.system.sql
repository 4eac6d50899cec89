CREATE TABLE IF NOT EXISTS client (
    client_id INTEGER, client_name TEXT, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (client_id)
);
CREATE TABLE IF NOT EXISTS user (
    client_id INTEGER, user_id INTEGER, username TEXT, password TEXT, access_level INTEGER, visible INTEGER,
    phone TEXT, email TEXT, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (user_id)
);
CREATE TABLE IF NOT EXISTS registered_service (
    service_id INTEGER, client_id INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (client_id, service_id)
);
CREATE TABLE IF NOT EXISTS area (
    area_code TEXT, area_name TEXT, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (area_code)
);
CREATE TABLE IF NOT EXISTS channel (
    channel_code TEXT, channel_name TEXT, thumbnail TEXT, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (channel_code)
);
CREATE TABLE IF NOT EXISTS store (
    store_code TEXT, channel_code TEXT, plan TEXT, address TEXT, phone TEXT, area_code TEXT, opening_hour TEXT,
    visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (channel_code, store_code)
);
CREATE TABLE IF NOT EXISTS routing (
    channel_code TEXT, store_code TEXT, user_id INTEGER, start_date TEXT, end_date TEXT,
    visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (channel_code, store_code, user_id, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS brand (
    brand_id INTEGER, brand_name TEXT, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (brand_id)
);
CREATE TABLE IF NOT EXISTS item (
    channel_code TEXT, brand_id INTEGER, item_code TEXT, item_name TEXT,
    visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (channel_code, item_code)
);
CREATE TABLE IF NOT EXISTS item_price (
    channel_code TEXT, brand_id INTEGER, item_code TEXT, item_name TEXT, price TEXT, remark TEXT,
    visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (channel_code, item_code)
);
CREATE TABLE IF NOT EXISTS oos_check (
    sheet_name TEXT, channel_code TEXT, item_code TEXT, item_name TEXT, start_date TEXT, end_date TEXT,
    plan TEXT, sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS oos_check_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, answer TEXT, latitude TEXT, longitude TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS soh_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, soh TEXT, facing TEXT, expiredate TEXT, latitude TEXT, longitude TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS mi (
    sheet_name TEXT, channel_code TEXT, item_code TEXT, item_name TEXT, start_date TEXT, end_date TEXT,
    sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS mi_check_data (
    micode TEXT, user_id INTEGER, start_date TEXT, end_date TEXT, duration TEXT, channel TEXT, brand TEXT,
    product TEXT, sync_status INTEGER, promotionmechanics TEXT, pcategory TEXT, premium TEXT,
    instoredisplay TEXT, dcategory TEXT, details TEXT, paricipation TEXT, remarks TEXT, store TEXT,
    latitude TEXT, longitude TEXT, visible INTEGER, creation_time TEXT, last_update_time TEXT, others TEXT,
    file_path TEXT,
    PRIMARY KEY (micode)
);
CREATE TABLE IF NOT EXISTS psp_4 (
    sheet_name TEXT, channel_code TEXT, item_code TEXT, item_name TEXT, start_date TEXT, end_date TEXT,
    suggested_price TEXT, ods TEXT, fds TEXT, sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS psp_4_price_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, suggested_price TEXT, ods TEXT, fds TEXT, price TEXT, remark TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS psp_4_ods_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, suggested_price TEXT, ods TEXT, fds TEXT, ods_price TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS psp_4_fds_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, suggested_price TEXT, ods TEXT, fds TEXT, fds_price TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS crp (
    sheet_name TEXT, channel_code TEXT, item_code TEXT, item_name TEXT, start_date TEXT, end_date TEXT,
    suggested_price TEXT, remark TEXT, sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS crp_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, suggested_price TEXT, remark TEXT, price TEXT, input_remark TEXT, file_path TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS osd (
    sheet_name TEXT, channel_code TEXT, brand_id INTEGER, task TEXT, reason_category TEXT, start_date TEXT, end_date TEXT,
    store_codes TEXT, sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, brand_id, task, reason_category, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS osd_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, brand_id INTEGER, task TEXT, reason_category TEXT,
    start_date TEXT, end_date TEXT, sort_index INTEGER, user_id INTEGER, reason_code TEXT, no_of_photo INTEGER, file_path TEXT,
    sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, brand_id, task, reason_category, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS osd_pdf (
    channel_code TEXT, start_date TEXT, end_date TEXT, file_path TEXT, save_path TEXT,
    visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (channel_code, start_date, end_date, file_path)
);
CREATE TABLE IF NOT EXISTS osd_reason (
    reason_category TEXT, reason_code TEXT, reason_text TEXT, input_type INTEGER,
    visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (reason_category, reason_code)
);
CREATE TABLE IF NOT EXISTS vis (
    sheet_name TEXT, channel_code TEXT, item_name TEXT, start_date TEXT, end_date TEXT, weighting TEXT, vtype TEXT,
    sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, vtype, weighting, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS vis_data (
    sheet_name TEXT, vtype TEXT, channel_code TEXT, store_code TEXT, weighting TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, darlie TEXT, colgate TEXT, sensodyne TEXT, oralb TEXT, others TEXT, brand6 TEXT,
    user_id INTEGER, sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, vtype, weighting, item_name, channel_code, store_code, user_id, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS testerform (
    sheet_name TEXT, channel_code TEXT, item_code TEXT, item_name TEXT, start_date TEXT, end_date TEXT,
    sort_index INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS testerform_data (
    sheet_name TEXT, channel_code TEXT, store_code TEXT, user_id INTEGER, item_code TEXT, item_name TEXT,
    start_date TEXT, end_date TEXT, answer TEXT, sync_status INTEGER, visible INTEGER, creation_time TEXT, last_update_time TEXT,
    PRIMARY KEY (sheet_name, channel_code, store_code, user_id, item_code, item_name, start_date, end_date)
);
CREATE TABLE IF NOT EXISTS photo (
    photo_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_code TEXT, store_code TEXT, user_id INTEGER,
    item_name TEXT, task_content TEXT, file_path TEXT, sync_status INTEGER, creation_time TEXT, last_update_time TEXT,
    brand TEXT, pdesc TEXT
);
DROP VIEW IF EXISTS store_view;
CREATE VIEW store_view AS
    SELECT s.store_code AS store_code, s.channel_code AS channel_code, s.plan AS plan, s.address AS address,
        s.phone AS phone, s.area_code AS area_code, s.opening_hour AS opening_hour, s.visible AS visible,
        s.creation_time AS creation_time, s.last_update_time AS last_update_time,
        r.user_id AS user_id, r.start_date AS start_date, r.end_date AS end_date,
        a.area_name AS area_name, c.thumbnail AS thumbnail
    FROM store s
    JOIN routing r ON r.channel_code = s.channel_code AND r.store_code = s.store_code AND r.visible = 1
    LEFT JOIN area a ON a.area_code = s.area_code
    LEFT JOIN channel c ON c.channel_code = s.channel_code;
DROP VIEW IF EXISTS item_price_view;
CREATE VIEW item_price_view AS
    SELECT p.channel_code AS channel_code, p.brand_id AS brand_id, p.item_code AS item_code, p.item_name AS item_name,
        p.price AS price, p.remark AS remark, p.visible AS visible,
        p.creation_time AS creation_time, p.last_update_time AS last_update_time,
        b.brand_name AS brand_name
    FROM item_price p
    LEFT JOIN brand b ON b.brand_id = p.brand_id;
DROP VIEW IF EXISTS oos_check_view;
CREATE VIEW oos_check_view AS
    SELECT o.sheet_name AS sheet_name, o.channel_code AS channel_code, o.item_code AS item_code, o.item_name AS item_name,
        o.start_date AS start_date, o.end_date AS end_date, o.plan AS plan, o.sort_index AS sort_index,
        o.visible AS visible, o.creation_time AS creation_time, o.last_update_time AS last_update_time,
        r.store_code AS store_code, r.user_id AS user_id, r.start_date AS routing_start_date, r.end_date AS routing_end_date,
        d.answer AS answer, d.sheet_name IS NOT NULL AS sync_status,
        i.brand_id AS brand_id, b.brand_name AS brand_name
    FROM oos_check o
    JOIN routing r ON r.channel_code = o.channel_code AND r.visible = 1
    LEFT JOIN item i ON i.channel_code = o.channel_code AND i.item_code = o.item_code
    LEFT JOIN brand b ON b.brand_id = i.brand_id
    LEFT JOIN oos_check_data d ON d.sheet_name = o.sheet_name AND d.channel_code = o.channel_code
        AND d.store_code = r.store_code AND d.user_id = r.user_id AND d.item_code = o.item_code
        AND d.item_name = o.item_name AND d.start_date = o.start_date AND d.end_date = o.end_date;
DROP VIEW IF EXISTS soh_view;
CREATE VIEW soh_view AS
    SELECT o.sheet_name AS sheet_name, o.channel_code AS channel_code, o.item_code AS item_code, o.item_name AS item_name,
        o.start_date AS start_date, o.end_date AS end_date, o.plan AS plan, o.sort_index AS sort_index,
        o.visible AS visible, o.creation_time AS creation_time, o.last_update_time AS last_update_time,
        r.store_code AS store_code, r.user_id AS user_id, r.start_date AS routing_start_date, r.end_date AS routing_end_date,
        d.soh AS soh, d.facing AS facing, d.expiredate AS expiredate, d.sheet_name IS NOT NULL AS sync_status,
        i.brand_id AS brand_id, b.brand_name AS brand_name
    FROM oos_check o
    JOIN routing r ON r.channel_code = o.channel_code AND r.visible = 1
    LEFT JOIN item i ON i.channel_code = o.channel_code AND i.item_code = o.item_code
    LEFT JOIN brand b ON b.brand_id = i.brand_id
    LEFT JOIN soh_data d ON d.sheet_name = o.sheet_name AND d.channel_code = o.channel_code
        AND d.store_code = r.store_code AND d.user_id = r.user_id AND d.item_code = o.item_code
        AND d.item_name = o.item_name AND d.start_date = o.start_date AND d.end_date = o.end_date;
DROP VIEW IF EXISTS psp_4_view;
CREATE VIEW psp_4_view AS
    SELECT p.sheet_name AS sheet_name, p.channel_code AS channel_code, p.item_code AS item_code, p.item_name AS item_name,
        p.start_date AS start_date, p.end_date AS end_date, p.suggested_price AS suggested_price, p.ods AS ods, p.fds AS fds,
        p.sort_index AS sort_index, p.visible AS visible, p.creation_time AS creation_time, p.last_update_time AS last_update_time,
        r.store_code AS store_code, r.user_id AS user_id, r.start_date AS routing_start_date, r.end_date AS routing_end_date,
        pd.price AS price, od.ods_price AS ods_price, fd.fds_price AS fds_price, pd.remark AS remark,
        (pd.sheet_name IS NOT NULL OR od.sheet_name IS NOT NULL OR fd.sheet_name IS NOT NULL) AS sync_status,
        i.brand_id AS brand_id, b.brand_name AS brand_name
    FROM psp_4 p
    JOIN routing r ON r.channel_code = p.channel_code AND r.visible = 1
    LEFT JOIN item i ON i.channel_code = p.channel_code AND i.item_code = p.item_code
    LEFT JOIN brand b ON b.brand_id = i.brand_id
    LEFT JOIN psp_4_price_data pd ON pd.sheet_name = p.sheet_name AND pd.channel_code = p.channel_code
        AND pd.store_code = r.store_code AND pd.user_id = r.user_id AND pd.item_code = p.item_code
        AND pd.item_name = p.item_name AND pd.start_date = p.start_date AND pd.end_date = p.end_date
    LEFT JOIN psp_4_ods_data od ON od.sheet_name = p.sheet_name AND od.channel_code = p.channel_code
        AND od.store_code = r.store_code AND od.user_id = r.user_id AND od.item_code = p.item_code
        AND od.item_name = p.item_name AND od.start_date = p.start_date AND od.end_date = p.end_date
    LEFT JOIN psp_4_fds_data fd ON fd.sheet_name = p.sheet_name AND fd.channel_code = p.channel_code
        AND fd.store_code = r.store_code AND fd.user_id = r.user_id AND fd.item_code = p.item_code
        AND fd.item_name = p.item_name AND fd.start_date = p.start_date AND fd.end_date = p.end_date;
DROP VIEW IF EXISTS crp_view;
CREATE VIEW crp_view AS
    SELECT c.sheet_name AS sheet_name, c.channel_code AS channel_code, c.item_code AS item_code, c.item_name AS item_name,
        c.start_date AS start_date, c.end_date AS end_date, c.suggested_price AS suggested_price, c.remark AS remark,
        c.sort_index AS sort_index, c.visible AS visible, c.creation_time AS creation_time, c.last_update_time AS last_update_time,
        r.store_code AS store_code, r.user_id AS user_id, r.start_date AS routing_start_date, r.end_date AS routing_end_date,
        d.price AS price, d.input_remark AS input_remark, d.file_path AS file_path
    FROM crp c
    JOIN routing r ON r.channel_code = c.channel_code AND r.visible = 1
    LEFT JOIN crp_data d ON d.sheet_name = c.sheet_name AND d.channel_code = c.channel_code
        AND d.store_code = r.store_code AND d.user_id = r.user_id AND d.item_code = c.item_code
        AND d.item_name = c.item_name AND d.start_date = c.start_date AND d.end_date = c.end_date;
DROP VIEW IF EXISTS osd_view;
CREATE VIEW osd_view AS
    SELECT o.sheet_name AS sheet_name, o.channel_code AS channel_code, o.brand_id AS brand_id, o.task AS task,
        o.reason_category AS reason_category, o.start_date AS start_date, o.end_date AS end_date,
        o.store_codes AS store_codes, o.sort_index AS sort_index, o.visible AS visible,
        o.creation_time AS creation_time, o.last_update_time AS last_update_time,
        r.store_code AS store_code, r.user_id AS user_id, r.start_date AS routing_start_date, r.end_date AS routing_end_date,
        d.reason_code AS reason_code, d.no_of_photo AS no_of_photo, d.file_path AS file_path, b.brand_name AS brand_name
    FROM osd o
    JOIN routing r ON r.channel_code = o.channel_code AND r.visible = 1
    LEFT JOIN brand b ON b.brand_id = o.brand_id
    LEFT JOIN osd_data d ON d.sheet_name = o.sheet_name AND d.channel_code = o.channel_code
        AND d.store_code = r.store_code AND d.user_id = r.user_id AND d.brand_id = o.brand_id
        AND d.task = o.task AND d.reason_category = o.reason_category
        AND d.start_date = o.start_date AND d.end_date = o.end_date;
DROP VIEW IF EXISTS testerform_view;
CREATE VIEW testerform_view AS
    SELECT t.sheet_name AS sheet_name, t.channel_code AS channel_code, t.item_code AS item_code, t.item_name AS item_name,
        t.start_date AS start_date, t.end_date AS end_date, t.sort_index AS sort_index, t.visible AS visible,
        t.creation_time AS creation_time, t.last_update_time AS last_update_time,
        r.store_code AS store_code, r.user_id AS user_id, r.start_date AS routing_start_date, r.end_date AS routing_end_date,
        d.answer AS answer, i.brand_id AS brand_id, b.brand_name AS brand_name
    FROM testerform t
    JOIN routing r ON r.channel_code = t.channel_code AND r.visible = 1
    LEFT JOIN item i ON i.channel_code = t.channel_code AND i.item_code = t.item_code
    LEFT JOIN brand b ON b.brand_id = i.brand_id
    LEFT JOIN testerform_data d ON d.sheet_name = t.sheet_name AND d.channel_code = t.channel_code
        AND d.store_code = r.store_code AND d.user_id = r.user_id AND d.item_code = t.item_code
        AND d.item_name = t.item_name AND d.start_date = t.start_date AND d.end_date = t.end_date
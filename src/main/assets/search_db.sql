CREATE TABLE IF NOT EXISTS search_data (id TEXT PRIMARY KEY, title TEXT, tags TEXT, created_at TEXT, video_type INTEGER);
CREATE INDEX IF NOT EXISTS search_data_type ON search_data (video_type, created_at);

-- log.db3: MyLog's entries, LogId in order of writing.
CREATE TABLE Log (
    LogId INTEGER PRIMARY KEY AUTOINCREMENT,
    Level TEXT,
    Content TEXT,
    UserId TEXT,
    UserName TEXT
);

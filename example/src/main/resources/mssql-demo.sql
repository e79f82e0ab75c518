-- Demo data of the example's MS_SQL run on the SQL Server stand-in (H2 in MSSQLServer mode).
CREATE SCHEMA IF NOT EXISTS dbo;
CREATE TABLE IF NOT EXISTS dbo.orders (id INT PRIMARY KEY, country VARCHAR(2) NOT NULL, shop VARCHAR(20) NOT NULL, qty INT NOT NULL, price FLOAT, ordered datetime2 NOT NULL);
CREATE TABLE IF NOT EXISTS dbo.shops (name VARCHAR(20) PRIMARY KEY, opened datetime);
MERGE INTO dbo.orders KEY (id) VALUES (1, 'FR', 'Paris', 2, 10.0, '2026-12-01 10:00:00'), (2, 'FR', 'Paris', 1, 5.5, '2026-12-02 11:00:00'), (3, 'FR', 'Lyon', 4, 2.5, '2026-12-03 12:00:00'), (4, 'DE', 'Berlin', 3, 7.0, '2026-12-04 13:00:00');
MERGE INTO dbo.shops KEY (name) VALUES ('Paris', '2020-01-01 09:00:00'), ('Lyon', '2021-06-01 09:00:00');

{
  "base_config": "base_config.json",
  "brand_configs": "brand/",
  "env": "env.json",
  "content_config": "content_config.json",
  "shared_configs": "shared_config.json",
  "shared_base_config": "shared_base_config.json",
  "utils": "utils/"
}
